/*
 * Shows a login prompt card whose whole item opens the login URI when tapped. The card draws a
 * themed image chosen by a style number taken from the item's param. CoverOnlyHolder parses the
 * style and passes it to LoginTintScalableImageView, which rebuilds the image URL from the style
 * and the current night or day theme on every load, and again whenever tint is called.
 */
package com.bilibili.pegasus.card

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.Tintable
import com.bilibili.pegasus.api.modelv2.CoverOnlyItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import common.R
import app.player.ThemePreferences

class CoverOnlyV2NewCard() : BaseCard<CoverOnlyV2NewCard.CoverOnlyHolder, CoverOnlyItem>() {
    override val viewType: Int get() = CardTypes2.coverOnly2New()

    class CoverOnlyHolder(itemView: View) : BaseCardHolder<CoverOnlyItem>(itemView) {
        private val imageView = itemView.findViewById<LoginTintScalableImageView>(R.id.image)

        init {
            itemView.setOnClickListener {
                // actionHelper may be null, in which case the click does nothing.
                actionHelper?.jumpToUri(itemView.context,
                    data,
                    Uri.parse("bilibili://login"))
            }
        }

        override fun bindData() {
            // Example: a param of "2" gives style 2, while null or "abc" fail to parse and become
            // 1 through the elvis default.
            val style = data.param?.toIntOrNull() ?: 1
            // Only styles 1 to 3 exist; anything else falls back to 1
            imageView.style = if (style in intArrayOf(1, 2, 3)) style else 1
            imageView.loadImage()
        }
    }

    class LoginTintScalableImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : ScalableImageView(context, attrs, defStyle), Tintable {

        /**
         * Must be set before loadImage, since the URL embeds it; changing it alone does not reload
         * the image.
         */
        var style: Int = 1

        /**
         * Called on a theme change, it reloads the image so it switches between the Black and
         * White variants.
         */
        override fun tint() {
            loadImage()
        }

        fun loadImage() {
            val theme = if (ThemePreferences.isNightTheme(context.applicationContext)) "Black" else "White"
            val uri =
                "http://cdn.example/bfs/archive/Double_${theme}_V2_$style.png"
            ImageLoader.getInstance().loadImage(uri, this)
        }
    }

    companion object {
        /**
         * With attachToRoot false, attaching the inflated view is left to the caller.
         */
        fun create(parent: ViewGroup): CoverOnlyHolder {
            return CoverOnlyHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_app_list_item_promo_index_sign_v2_new, parent, false))
        }
    }
}
