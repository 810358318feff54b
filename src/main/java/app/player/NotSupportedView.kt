/*
 * Draws a black overlay at full size that inflates its layout into itself and swallows every
 * touch, so nothing underneath reacts. Callers build it with create, attach a back listener
 * through the chainable setListener, and then toggle it with show and hide. The back button
 * appears only in landscape and is rechecked on show and on each configuration change; only its
 * clicks reach the listener.
 */
package app.player

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.app.Activity

class NotSupportedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private var backButton: ImageView
    private var listener: OnBackListener? = null


    init {
        LayoutInflater.from(context).inflate(app.player.AudioResources.LayoutRes2.music_layout_video_player_not_support, this, true)
        isClickable = true
        backButton = findViewById(app.player.AudioResources.IdRes2.back)
        backButton.setOnClickListener(this)
        setBackgroundResource(AudioResources.ColorRes.black)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateBackButtonVisibility()
        val c = context
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; system UI is hidden only when the
        // context is an Activity.
        if (c is Activity && newConfig.orientation == 2) {
            SystemUiHelper.hideSystemUi(c)
        }
    }

    public fun show() {
        updateBackButtonVisibility()
        visibility = View.VISIBLE
    }

    public fun hide() {
        visibility = View.GONE
    }

    private fun updateBackButtonVisibility() {
        backButton.visibility = if (resources.configuration.orientation == 2) View.VISIBLE else View.GONE
    }

    /**
     * Returning true consumes every touch, which together with isClickable keeps taps from
     * reaching the player views behind the overlay.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    override public fun onClick(v: View?) {
        if (v == backButton) {
            listener?.onBack()
        }
    }

    /**
     * Returns this so the call can be chained after create.
     */
    public fun setListener(listener: OnBackListener): NotSupportedView {
        this.listener = listener
        return this
    }

    companion object {
        public fun create(context: Context): NotSupportedView {
            return NotSupportedView(context)
        }
    }

    public interface OnBackListener {
        public fun onBack()
    }
}
