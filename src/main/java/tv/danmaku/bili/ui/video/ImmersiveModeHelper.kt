/*
 * Controls status-bar immersion for the video details activity. enable records whether the window
 * is already immersive in the shared UgcVideoModel flag, along with the current aspect ratio and
 * orientation, and then applies the window flags. onConfigurationChanged detects a size change
 * that keeps the orientation. In portrait it schedules restoreWindow for the next pre-draw, which
 * resets and re-reads immersion. The model flag decides between an immersive black status bar and
 * a toolbar top margin. setStatusBarColor, applyImmersiveFlags and restoreWindow do nothing until
 * enable has set isEnabled.
 */
package tv.danmaku.bili.ui.video

import android.arch.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.os.Build
import android.support.annotation.ColorInt
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import app.player.BarUtils
import app.player.DeviceCompat2
import app.player.ResourceIds16
import app.player.StatusBarUtils
import tv.danmaku.bili.ui.video.viewmodel.UgcVideoModel
import tv.danmaku.bili.ui.video.StatusBarUtils as ToolbarMarginHelper

class ImmersiveModeHelper(private val activity: VideoDetailsActivity) {
    /**
     * Initialized only by initModel from enable; code that reads it is reached only while
     * isEnabled is true.
     */
    private lateinit var model: UgcVideoModel
    private var isEnabled = false
    /**
     * Width over height in dp; stays 0 when the screen height is not positive.
     */
    private var aspectRatio = 0f
    private var orientation = 0

    private fun initModel() {
        if (!::model.isInitialized) {
            model = ViewModelProviders.of(activity).get(UgcVideoModel::class.java)
        }
    }

    fun enable() {
        initModel()
        isEnabled = true
        model.setDetailFetched(BarUtils.isImmersive(activity.window))
        val configuration: Configuration = activity.resources.configuration
        // For example 411 by 731 dp gives about 0.562.
        aspectRatio = if (configuration.screenHeightDp > 0) configuration.screenWidthDp.toFloat() / configuration.screenHeightDp else 0.0f
        orientation = configuration.orientation
        applyImmersiveFlags()
    }

    fun disable() {
        isEnabled = false
    }

    /**
     * Returns true only when the ratio changed and the orientation did not. Stored 0.562 portrait,
     * then 411 by 600 portrait, gives 0.685: true, and restoreWindow is scheduled. A rotation
     * returns false but still updates both stored values. A null config or zero height returns
     * false and leaves them untouched.
     */
    fun onConfigurationChanged(configuration: Configuration?): Boolean {
        if (configuration != null) {
            return if (configuration.screenHeightDp > 0) {
                val aspectRatio = configuration.screenWidthDp.toFloat() / configuration.screenHeightDp
                val changed = this.aspectRatio != aspectRatio && this.orientation == configuration.orientation
                if (changed && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    runAfterPreDraw(aspectRatio)
                }
                this.aspectRatio = aspectRatio
                this.orientation = configuration.orientation
                changed
            } else {
                false
            }
        } else {
            return false
        }
    }

    /**
     * The listener removes itself on the first pre-draw, so each call restores the window once;
     * returning true lets that frame draw.
     */
    fun runAfterPreDraw(ratio: Float) {
        activity.window?.decorView?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                restoreWindow()
                activity.window?.decorView?.viewTreeObserver?.removeOnPreDrawListener(this)
                return true
            }
        })
    }

    /**
     * Reuses the view with id bili_status_bar_view or adds one to the decor view at status-bar
     * height, and acts only on KitKat or later.
     */
    fun setStatusBarColor(@ColorInt color: Int) {
        if (isEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window: Window = activity.window
            val group = window.decorView as ViewGroup
            var statusBarView: View? = activity.findViewById(ResourceIds16.Id.bili_status_bar_view)
            if (statusBarView == null) {
                statusBarView = View(activity)
                statusBarView.id = ResourceIds16.Id.bili_status_bar_view
                group.addView(statusBarView
                        , ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(activity)))
            }
            statusBarView.setBackgroundColor(color)
            statusBarView.visibility = View.VISIBLE
        }
    }

    /**
     * Only adds flags and never clears them, unlike restoreWindow. When the model flag is set,
     * devices below P that are not compat devices also get a black status bar; otherwise the
     * toolbar gets a top margin.
     */
    private fun applyImmersiveFlags() {
        if (isEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val window = activity.window
                if (model.isDetailFetched()) {
                    BarUtils.setImmersive(window)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
            }

            if (model.isDetailFetched()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !DeviceCompat2.isCompatDevice()) {
                    setStatusBarColor(activity.resources.getColor(android.R.color.black))
                }
            } else {
                ToolbarMarginHelper.applyTopMarginToView(activity, activity.toolbar)
            }
        }
    }

    /**
     * resetImmersive runs before the flag is re-read, so the model reflects the window after the
     * reset, and the branches below both set and clear flags and margins to match it.
     */
    private fun restoreWindow() {
        if (isEnabled) {
            BarUtils.resetImmersive(activity.window)
            model.setDetailFetched(BarUtils.isImmersive(activity.window))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val window = activity.window
                if (model.isDetailFetched()) {
                    BarUtils.setImmersive(window)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                } else {
                    BarUtils.clearImmersive(window)
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
            }
            if (model.isDetailFetched()) {
                clearToolbarMargin()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && !DeviceCompat2.isCompatDevice()) {
                    setStatusBarColor(activity.resources.getColor(android.R.color.black))
                }
            } else {
                ToolbarMarginHelper.applyTopMarginToView(activity, activity.toolbar)
            }
        }
    }

    /**
     * Only a positive top margin in MarginLayoutParams is zeroed; other layout params are left as
     * they are.
     */
    private fun clearToolbarMargin() {
        activity.toolbar?.let {
            val params = it.layoutParams
            if (params is ViewGroup.MarginLayoutParams && params.topMargin > 0) {
                params.topMargin = 0
            }
        }
    }
}
