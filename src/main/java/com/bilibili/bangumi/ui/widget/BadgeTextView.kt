/*
 * Text view with a rounded-rectangle background tinted by badge type. setBadgeType picks the color
 * and installs the background, and the tint() override replays the stored type so the color is
 * looked up again whenever the base tint pass runs.
 */
package com.bilibili.bangumi.ui.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import com.bilibili.magicasakura.widgets.TintTextView
import app.player.ResourceIds2

class BadgeTextView @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null, defStyleAttributes: Int = 0) : TintTextView(context, attributes, defStyleAttributes) {
    /**
     * Last type given to setBadgeType; it stays 0 until then, so tint() uses the default color
     * branch.
     */
    private var badgeType: Int = 0

    fun setBadgeType(type: Int) {
        badgeType = type
        // mutate() gives this view its own drawable state, so tinting it leaves other users of the
        // same resource unchanged.
        val shape = DrawableCompat.wrap(ContextCompat.getDrawable(context, ResourceIds2.drawable.bangumi_shape_4roundrect_4dp)!!).mutate()
        when (type) {
            1 -> DrawableCompat.setTint(shape,
                    ContextCompat.getColor(context, ResourceIds2.color.daynight_color_web_link))
            2 -> DrawableCompat.setTint(shape,
                    ContextCompat.getColor(context, ResourceIds2.color.daynight_color_charge_dark))
            else -> DrawableCompat.setTint(shape,
                    ContextCompat.getColor(context, ResourceIds2.color.theme_color_secondary))
        }
        ViewCompat.setBackground(this, shape)
    }

    override fun tint() {
        super.tint()
        setBadgeType(badgeType)
    }
}
