/*
 * A frame layout that remembers the resource ids behind its background and foreground so that
 * tint() can reload them. Colors are passed through ThemeUtils.tintColor when set and are not
 * stored.
 */
package app.player

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet

class TintFrameLayout2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseTintFrameLayout(context, attrs, defStyleAttr), com.bilibili.magicasakura.widgets.Tintable {
    private var tintBackgroundResId: Int = 0
    private var tintForegroundResId: Int = 0

    fun setTintBackgroundResource(resid: Int) {
        super.setBackgroundResource(resid)
        tintBackgroundResId = resid
    }

    fun setTintBackgroundDrawable(background: Drawable?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            super.setBackgroundDrawable(background)
        } else {
            super.setBackground(background)
        }
    }

    fun setTintBackgroundColor(color: Int?) {
        if (color != null) {
            super.setBackgroundColor(ThemeUtils.tintColor(context, color))
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        if (background != null) {
            invalidateDrawable(background)
        }
    }

    fun setForegroundResource(resid: Int) {
        // Reloads only when the id changes, and 0 always clears the foreground. Two calls with the
        // same nonzero id make the second one do nothing.
        if (resid == 0 || resid != tintForegroundResId) {
            setTintForeground(if (resid != 0) ContextCompat.getDrawable(context, resid) else null)
            tintForegroundResId = resid
        }
    }

    fun setTintForeground(foreground: Drawable?) {
        // Below API 23 (M) the foreground is not set at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.setForeground(foreground)
        }
    }

    override fun tint() {
        // Only resource-backed drawables are reloaded; a background set by color is not reapplied
        // here.
        if (tintBackgroundResId != 0) {
            setTintBackgroundDrawable(ContextCompat.getDrawable(context, tintBackgroundResId))
        }

        if (tintForegroundResId != 0) {
            setTintForeground(ContextCompat.getDrawable(context, tintForegroundResId))
        }
    }
}
