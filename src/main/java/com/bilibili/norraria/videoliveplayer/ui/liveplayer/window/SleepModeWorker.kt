/*
 * Shows a full-screen sleep overlay when the sleep window is exited. It pauses playback, stops
 * keeping the screen on and sets the sleep flag to 0. Each show inflates a fresh overlay, removes
 * any old one, and scales the center view and tips text by comparing the screen-to-root width
 * ratio with scaleSteps. Clicking the overlay sets the flag to 1, and onStop or stop hide it.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.window

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.R
import app.player.ScreenUtils2
import com.bilibili.norraria.videoliveplayer.ui.live.helper.LiveSwitchConfig

class SleepModeWorker : com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.SleepModeWorker() {
    /**
     * Holds the latest inflated overlay; it is replaced on every exit from the sleep window.
     */
    private var sleepModeView: ViewGroup? = null
    /**
     * Candidate screen-to-root width ratios; the middle one, 1.7, is the reference size the layout
     * is scaled against.
     */
    private val scaleSteps = floatArrayOf(2.1f, 1.7f, 1.3f)

    override fun onExitSleepWindow() {
        ensureSleepModeController()
        LiveSwitchConfig.getInstance().setIsSleep(0)
    }

    override fun onEnterSleepWindow() {
    }

    override fun onStop() {
        super.onStop()
        hideSleepModeView()
    }

    override fun stop() {
        super.stop()
        hideSleepModeView()
    }

    private fun ensureSleepModeController() {
        val rootView = playerView?.inflateRootView(null)
        val context = context ?: return
        if (rootView != null) {
            sleepModeView?.let {
                // The old overlay is detached from the root and from any other parent before a new
                // one is added, so repeated exits do not stack overlays.
                if (rootView!!.indexOfChild(it) != -1) rootView!!.removeView(it)
                val p = it.parent
                if (p is ViewGroup) p.removeView(it)
            }
            addSleepModeView(context, rootView!!)
            showSleepModeView()
            // Pauses playback and clears keep-screen-on once the overlay is visible.
            postEvent("LivePlayerEventPause")
            setSleepModeEnabled(false)
        }
    }

    private fun addSleepModeView(context: Context, root: ViewGroup) {
        // Inflated against root for its layout params but attached manually; the field is null if
        // the layout root is not a ViewGroup.
        sleepModeView = LayoutInflater.from(context).inflate(R.layout.xplayer_simple_sleep_mode_view, root, false) as? ViewGroup
        sleepModeView?.setOnClickListener(SleepModeClickListener)
        hideSleepModeView()
        // -1, -1 is MATCH_PARENT for width and height.
        root.addView(sleepModeView, -1, -1)
    }

    private fun hideSleepModeView() {
        sleepModeView?.visibility = View.GONE
    }

    private fun showSleepModeView() {
        if (sleepModeView != null) {
            // A freshly inflated view is scaled each time, so the scaling never compounds.
            scaleSleepModeViews()
            sleepModeView?.visibility = View.VISIBLE
        }
    }

    private fun scaleSleepModeViews() {
        if (sleepModeView != null) {
            val centerView = sleepModeView?.findViewById<View>(R.id.center_view)
            if (centerView != null) {
                val lp = centerView!!.layoutParams
                if (lp == null) return
                val scale = getScreenScale()
                // A matched scale of 1.3 gives 1.7/1.3 ≈ 1.31, so a width of 200 becomes 261 after
                // truncation. With no match the scale is 1.0 and sizes grow by 1.7.
                val finScale = scaleSteps[1] / scale
                val width = lp.width * finScale
                val height = lp.height * finScale
                lp.width = width.toInt()
                lp.height = height.toInt()
                val tips = sleepModeView?.findViewById<TextView>(R.id.tips)
                val textSize = (tips?.getTextSize() ?: 0f) * finScale
                tips?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
                sleepModeView?.requestLayout()
            }
        }
    }

    private fun getScreenScale(): Float {
        var scale = 1.0f
        val rootView = playerView?.inflateRootView(null)
        if (rootView != null) {
            val context = rootView!!.context
            val width = rootView!!.getWidth()
            // For example, a 1080 screen with a 640 root gives 1.6875, which falls within 1.7±0.1
            // and picks 1.7. A ratio outside every window, or a zero width giving infinity, keeps
            // 1.0.
            val ws = 1.0f * ScreenUtils2.getScreenWidth(context) / width
            for (s in scaleSteps) {
                if (ws >= s - 0.1f && ws < s + 0.1f) {
                    scale = s
                    break
                }
            }
        }
        return scale
    }

    private fun setSleepModeEnabled(enabled: Boolean) {
        val view = liveController?.view
        // Cleared on both the controller view and its root view.
        view?.keepScreenOn = enabled
        view?.rootView?.keepScreenOn = enabled
    }

    object SleepModeClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Only sets the flag; the overlay stays visible until onStop or stop.
            LiveSwitchConfig.getInstance().setIsSleep(1)
        }
    }
}
