/*
 * Banner view that inflates its layout into itself. bindBanner loads the image with placeholder id
 * 0 and toggles the waiting label.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.player.R
import com.bilibili.lib.image.ImageLoader
import kotlinx.android.synthetic.main.bili_app_live_voice_banner.view.*

class VoiceBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.bili_app_live_voice_banner, this)
    }

    fun bindBanner(imageUrl: String?, status: Int?) {
        ImageLoader.getInstance().loadImageWithPlaceholder(imageUrl, icon, 0)
        // Only status 3 shows the waiting label, and null or any other status hides it.
        tv_wait.visibility = if (status == 3) View.VISIBLE else View.GONE
    }
}
