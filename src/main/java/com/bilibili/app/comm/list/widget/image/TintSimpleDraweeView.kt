/*
 * Fresco drawee view that adjusts its alpha from the theme. It reads image_night_alpha from XML
 * (default 1) and applies it once at construction through tint().
 */
package com.bilibili.app.comm.list.widget.image

import android.content.Context
import android.util.AttributeSet
import app.player.TagsResources.BaseTagViewStyleable
import app.player.ThemePreferences
import com.bilibili.magicasakura.widgets.Tintable
import com.facebook.drawee.view.SimpleDraweeView

class TintSimpleDraweeView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0) : SimpleDraweeView(context, attrs, defStyle), Tintable {
    protected var mImageNightAlpha = 1f

    init {
        val ta = context.obtainStyledAttributes(attrs, BaseTagViewStyleable.TintSimpleDraweeView)
        mImageNightAlpha = ta.getFloat(BaseTagViewStyleable.TintSimpleDraweeView_image_night_alpha, 1f)
        ta.recycle()
        tint()
    }

    override fun tint() {
        // The XML alpha is used when isLightTheme returns true, and full opacity otherwise.
        alpha = if (ThemePreferences.isLightTheme(context)) mImageNightAlpha else 1f
    }
}
