package com.bilibili.norraria.videoliveplayer.ui.live.area

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.danmaku.bili.R
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageLoadingListener

/**
 * The area page's tab looks: a tab's icon beside its name, the hero row's selection (the chosen
 * hero's float layer shown and its texts in the theme colour, the others plain) and hiding the
 * sub-tag and hero rows.
 */
class HeroTagStyler(private val context: Context) {

    private val selectedColor = ContextCompat.getColor(context, R.color.theme_color_secondary)
    private val normalColor = ContextCompat.getColor(context, R.color.gray_dark)

    /** The icon at the url goes left of the tab's text once loaded; without one the tab has none. */
    fun loadIcon(tab: TextView, url: String?) {
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        if (TextUtils.isEmpty(url)) {
            return
        }
        ImageLoader.getInstance().loadImageLegacy(context, url!!, object : ImageLoadingListener {
            override fun onLoadStarted(uri: String?, view: View?) {}

            override fun onLoadCompleted(uri: String?, view: View?, bitmap: Bitmap?) {
                if (bitmap != null) {
                    tab.setCompoundDrawablesWithIntrinsicBounds(BitmapDrawable(tab.resources, bitmap), null, null, null)
                }
            }

            override fun onLoadFailed(uri: String?, view: View?, err: String?) {}
        })
    }

    fun hideHeroViews(heroGroup: ViewGroup, heroShadow: View, subTagContainer: View, subTagGroup: ViewGroup) {
        heroGroup.visibility = View.GONE
        heroShadow.visibility = View.GONE
        subTagContainer.visibility = View.GONE
        subTagGroup.visibility = View.GONE
    }

    /** Every hero of the row back to unselected. */
    fun updateHeroTabs(heroGroup: ViewGroup) {
        for (i in 0 until heroGroup.childCount) {
            val item = heroGroup.getChildAt(i)
            item.findViewById<View>(R.id.iv_float_layer)?.visibility = View.INVISIBLE
            item.findViewById<TextView>(R.id.tv_hero_name)?.setTextColor(normalColor)
        }
    }

    fun setHeroSelected(floatLayer: View, vararg texts: TextView) {
        floatLayer.visibility = View.VISIBLE
        texts.forEach { it.setTextColor(selectedColor) }
    }
}
