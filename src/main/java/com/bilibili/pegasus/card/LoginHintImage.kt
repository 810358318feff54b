/*
 * Draws a login hint image loaded from mod resources. The file is chosen by style and version
 * flag, and the directory by theme and screen density. tint reloads the image, so a theme change
 * picks up the night directory.
 */
package com.bilibili.pegasus.card

import android.content.Context
import android.util.AttributeSet
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.Tintable
import com.bilibili.pegasus.widgets.mod.ImageModResources
import com.bilibili.pegasus.widgets.mod.loadModImage
import app.player.ThemePreferences

class LoginHintImage(context: Context, attrs: AttributeSet) :
    ScalableImageView(context, attrs), Tintable {

    var style: Int = 1
    /**
     * The density directory is computed once on first use with no synchronization, so it is meant
     * to be read on the UI thread only.
     */
    private val dpi: String by lazy(LazyThreadSafetyMode.NONE) { ImageModResources.getDensityDirectory(resources) }
    private var isV1: Boolean = true

    /**
     * Does not reload the image; call loadImage afterwards for the change to show.
     */
    fun setV1(isV1: Boolean) {
        this.isV1 = isV1
    }

    private val dir: String
        get() {
            val n = if (ThemePreferences.isNightTheme(context.applicationContext)) "night-" else ""
            return "drawable-$n$dpi"
        }

    override fun tint() {
        loadImage()
    }

    fun loadImage() {
        val noV2 = if (isV1) "" else "_v2"
        // Example: style 2 with isV1 false gives ic_promo_index_sign2_v2.png, and with isV1 true
        // it gives ic_promo_index_sign2.png.
        val name = "ic_promo_index_sign$style$noV2.png"
        loadModImage(dir, name)
    }
}
