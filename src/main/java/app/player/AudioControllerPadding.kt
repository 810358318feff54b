/*
 * Keeps the audio controller's container view padded clear of the system navigation bar in
 * landscape, and times the auto-hiding of the system bars against the controller's own show and
 * hide. applyPadding is the hub: savePadding records the view's first padding once, then new
 * padding comes either from the navigation bar view's bounds or from the gap between the real and
 * display screen sizes, and it is stored in the padding fields that other paths reapply.
 * hideRunnable and widthCheckRunnable are posted on controllerView2, so each poster first removes
 * any pending copy. onViewDestroyed removes both runnables, the Rx subscriptions and the layout
 * listener.
 */
package app.player

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioScreenMode
import com.bilibili.multitypeplayer.player.audio.event.AudioEventDispatcher
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog
import java.util.regex.Matcher
import java.util.regex.Pattern

class AudioControllerPadding : BaseAudioAdapter() {

    /**
     * Obtained in setupOrientationListener; while it is null, isPanelVisible is false and
     * hideRunnable does nothing.
     */
    private var controllerHelper: ActivityHelper? = null
    /**
     * Every padding change and every posted runnable goes through this view, so those calls do
     * nothing until onActivityCreate finds it.
     */
    private var controllerView2: ViewGroup? = null
    /**
     * Padding last computed by applyPadding or retrievePadding2; hideRunnable and the LANDSCAPE
     * screen-mode event reapply it unchanged.
     */
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0
    /**
     * The view's padding as savePadding first saw it; computed padding never goes below these
     * values.
     */
    private var originalLeft = 0
    private var originalTop = 0
    private var originalRight = 0
    private var originalBottom = 0
    private var originalSaved = false
    /**
     * When true, hideRunnable hides the bars even if isHideBlockedState() is true or the helper
     * already reports them hidden.
     */
    private var hiddenByUser = false
    private var barAdjustNeeded = false
    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    /**
     * A null property result is not cached, so the property is looked up again on the next read.
     */
    private var emuiVersionCache: String? = null
    private val hideDelayMs = 3000L
    private val showDelayMs = 500L
    /**
     * The popup-window event lowers this to showDelayMs for one window-focus gain, after which
     * onWindowFocusChanged restores hideDelayMs.
     */
    private var currentDelay = hideDelayMs
    private val subscriptions = CompositeSubscription()

    /**
     * Runs only with window focus and no seek in progress; if a check fails it does nothing and is
     * not rescheduled.
     */
    private val hideRunnable = Runnable {
        val act = activity
        if (act != null && !player.isSeeking() && controllerHelper != null && act.hasWindowFocus()
                && (hiddenByUser || (!isHideBlockedState() && !controllerHelper!!.isHidden))) {
            controllerHelper!!.hide()
            controllerView2?.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
    }

    private val widthCheckRunnable = Runnable {
        val act = activity
        if (act != null && act.hasWindowFocus() && !player.isSeeking() && controllerView2 != null) {
            val childView = controllerView2?.getChildAt(0)
            if (childView != null) {
                val width1 = childView.measuredWidth
                val width2 = controllerView2!!.measuredWidth
                // For example, a child measuring 1780 px inside a 2160 px container differs by
                // 380, which triggers a new layout pass.
                if (Math.abs(width2 - width1) > 300) {
                    BLog.w(className, "controller width error: $width1, $width2")
                    controllerView2?.requestLayout()
                }
            }
        }

    }

    /**
     * Always true from KitKat on; below that it follows the hide-navigation setting.
     */
    private fun isNavBarAdjustable(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            true
        else
            PlayerSettings.MiscSettings.isHideNavigation(appContext)
    }

    override fun bindFragment(fragment: Fragment, player: AudioPlayer, viewFinder: ControllerViewFinder?) {
        super.bindFragment(fragment, player, viewFinder)
        // Subscribing here comes before onActivityCreate finds controllerView2, so until then the
        // handlers that touch the view do nothing.
        subscribeEvents()
    }

    /**
     * 面板事件
     */
    fun subscribeEvents() {
        val a1 = getEventStream().observeOn(AndroidSchedulers.mainThread()).subscribe({
            when (it.first) {
                "AudioBaseEventPopupWindow" -> {
                    currentDelay = showDelayMs
                    if (isPanelVisible()) {
                        controllerView2?.removeCallbacks(hideRunnable)
                    }
                }
                "AudioBaseEventOrientationLandscape",
                "AudioBaseEventOrientationReverseLandscape" -> {
                    // The 50 ms wait gives the view time to lay out in the new orientation before
                    // applyPadding compares its width and height.
                    controllerView2?.postDelayed(Runnable {
                        if (isPanelVisible()) {
                            applyPadding()
                        }
                    }, 50)
                }
            }
        }, {
            BLog.e(className, "handle panel event error: ${it.message}")
        })

        val a2 = player.getExtraEvents().observeOn(AndroidSchedulers.mainThread())
                .filter(PlayerEventCodeFilter)
                .subscribe({
                    // Only events with code 1003 reach this point; their arguments are turned into
                    // a screen mode.
                    val mode = AudioEventDispatcher.dispatchEvent(0, *it.second)
                    when (mode) {
                        AudioScreenMode.LANDSCAPE -> {
                            controllerView2?.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                        }
                        AudioScreenMode.VERTICAL_THUMB -> {
                            // Thumbnail mode clears all padding; modes other than LANDSCAPE and
                            // VERTICAL_THUMB leave it as it is.
                            controllerView2?.setPadding(0, 0, 0, 0)
                        }
                    }
                }, {
                    BLog.e(className, "handle player extra event error: ${it.message}")
                })

        subscriptions.addAll(a1, a2)
    }

    override fun onActivityCreate(savedInstance: Bundle?) {
        barAdjustNeeded = isLandscapeContext(appContext)
        // The view has to be found before setupOrientationListener runs, because addLayoutListener
        // attaches nothing while it is null.
        controllerView2 = controllerView?.findView(R.id.controller_view) as ViewGroup?
        setupOrientationListener()
        super.onActivityCreate(savedInstance)
    }

    /**
     * Does nothing without an activity; otherwise enables the helper only where the navigation bar
     * can be adjusted and reacts to system UI visibility changes.
     */
    private fun setupOrientationListener() {
        val act = activity
        if (act != null) {
            controllerHelper = ActivityHelper.getInstance(act)
            controllerHelper?.setEnabled(isNavBarAdjustable())
            controllerHelper?.setVisibilityListener(object : ActivityHelper.VisibilityChangeListener {
                override fun onVisibilityChanged(visibility: Int) {
                    if (visibility == View.VISIBLE) {
                        if (!controllerHelper!!.isHidden) {
                            controllerView2?.removeCallbacks(hideRunnable)
                            // When the bars reappear, a hide is scheduled 4000 ms later, replacing
                            // any pending one.
                            controllerView2?.postDelayed(hideRunnable, 4000)
                        }
                    } else if (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == 0
                            && !controllerHelper!!.isHidden && controllerHelper!!.isEnabled) {
                        // Reached when the flags lack SYSTEM_UI_FLAG_HIDE_NAVIGATION while the
                        // helper is enabled and not hidden, so the bars are hidden again at once.
                        controllerHelper!!.hide()
                    }
                    // Every visibility change is forwarded with the stored padding, whichever
                    // branch ran.
                    postEvent("AudioBaseEventNavigationVisibility", visibility, paddingLeft, paddingTop, paddingRight, paddingBottom)
                }
            })
            // The translucent flags are cleared and the layout listener is attached only when the
            // emuiVersion property is non-empty.
            if (isEmui()) {
                hideSystemUi()
                addLayoutListener()
            }
        }
    }

    /**
     * Picks the padding for the new state: none while seeking, computed padding while the bars are
     * visible, or computed padding when barAdjustNeeded is set.
     */
    override fun onControllerShow() {
        if (player.isSeeking()) {
            controllerView2?.setPadding(0, 0, 0, 0)
        } else if (isPanelVisible()) {
            // 需要确保 controller 是可见的
            applyPadding()
            controllerView2?.removeCallbacks(hideRunnable)
            if (isAutoHideState()) {
                // In auto-hide state with hiding blocked, the bars are hidden now and the padding
                // is cleared; outside auto-hide the bars are shown.
                if (isHideBlockedState()) {
                    controllerHelper?.hide()
                    controllerView2?.setPadding(0, 0, 0, 0)
                }
            } else {
                controllerHelper?.show()
            }
        } else if (barAdjustNeeded) {
            applyPadding()
        }
        controllerView2?.removeCallbacks(widthCheckRunnable)
        // The width check runs after the work already queued on the view, replacing any earlier
        // check.
        controllerView2?.post(widthCheckRunnable)
        controllerView2?.requestLayout()
        super.onControllerShow()
    }

    override fun onControllerHide() {
        if (isPanelVisible()) {
            controllerView2?.removeCallbacks(hideRunnable)
            // The bars are hidden 100 ms after the controller, replacing any longer delay still
            // pending.
            controllerView2?.postDelayed(hideRunnable, 100)
        }
        super.onControllerHide()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (isPanelVisible() && hasFocus) {
            controllerView2?.removeCallbacks(hideRunnable)
            // Uses the delay set by the last popup event, then resets it so later focus gains use
            // 3000 ms.
            controllerView2?.postDelayed(hideRunnable, currentDelay)
            currentDelay = hideDelayMs
        }
        super.onWindowFocusChanged(hasFocus)
    }

    private fun addLayoutListener() {
        if (isNavBarAdjustable() && controllerView2 != null) {
            if (layoutChangeListener == null) {
                // The listener is created once; it recomputes the padding on each layout of the
                // container, except while the player is loading.
                layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    if (!player.isLoading()) {
                        applyPadding()
                    }
                }
            }
            layoutChangeListener?.let { controllerView2?.addOnLayoutChangeListener(it) }
        }
    }

    /**
     * Acts only in landscape when the view is at least as wide as it is tall: a 1920x1080 view
     * passes, a 1080x1920 view is left alone. Before Android N, retrievePadding2 sets the view's
     * padding itself, hence the early return.
     */
    private fun applyPadding() {
        val viewWidth = controllerView2?.width ?: 0
        val viewHeight = controllerView2?.height ?: 0
        if (player.isLandscape() && viewWidth >= viewHeight) {
            savePadding()
            if (isNavBarAdjustable()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    retrievePadding2()
                    return
                } else {
                    applyNavigationBarPadding()
                }
            } else {
                // Without navigation-bar adjustment, the stored padding falls back to the original
                // padding.
                paddingLeft = originalLeft
                paddingTop = originalTop
                paddingRight = originalRight
                paddingBottom = originalBottom
            }
            controllerView2?.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private fun applyNavigationBarPadding() {
        var left = 0
        var top = 0
        var right = 0
        var bottom = 0
        val act = activity
        if (act != null) {
            if (!act.isInMultiWindowMode) {
                try {
                    val window = act.window
                    val barView = window.decorView.findViewById<View>(android.R.id.navigationBarBackground)
                    if (barView != null) {
                        var left1 = barView.left
                        var right1 = barView.right
                        var top1 = barView.top
                        var bottom1 = barView.bottom
                        val barWidth = Math.abs(right1 - left1)
                        val barHeight = Math.abs(bottom1 - top1)
                        val realSize = SystemUiHelper.getUsableScreenSize(act)
                        val w = realSize.x
                        val h = realSize.y
                        if (barWidth == h) {
                            // a bar as long as the screen height is moved to the left or right edge
                            if (top1 < w / 2) {
                                // For example, with a usable size of 2160x1080 and a bar 1080 wide
                                // and 126 tall at top 0, the bounds become 0..126 by 0..1080, and
                                // the left branch below gives a left padding of 126.
                                right1 = barHeight
                                bottom1 = barWidth
                                top1 = 0
                                left1 = 0
                            } else if (bottom1 >= w / 2) {
                                right1 = w
                                left1 = right1 - barHeight
                                bottom1 = barWidth
                                top1 = 0
                            }
                        }
                        if (w > h) {
                            // landscape
                            if (FlymeDetector.isFlymeDevice()) {
                                // Here the size-difference method sets the padding instead, and
                                // nothing below runs.
                                retrievePadding2()
                                return
                            }
                        }
                        // The first matching edge wins: with w = 2160, a bar from left 2034 to
                        // right 2160 fails the left test and sets right = 126.
                        if (left1 <= 0 && right1 < w / 2) {
                            // left
                            left = right1 - left1
                        } else if (right1 >= w / 2 && left1 > 0) {
                            // right
                            right = right1 - left1
                        } else if (top1 <= 0 && bottom1 < h / 2) {
                            // top
                            top = bottom1 - top1
                        } else if (bottom1 >= h / 2 && top1 > 0) {
                            // bottom
                            bottom = bottom1 - top1
                        }
                    } else {
                        // With no bar view, the size-difference method runs only when
                        // isEmuiOlderThan9 is true; either way the max step below is skipped.
                        if (isEmuiOlderThan9()) {
                            BLog.w(className, "navigation bar is null, try retrievePadding()")
                            retrievePadding2()
                        }
                        return
                    }
                } catch (e: Exception) {
                    // fall back to the original padding
                }

            }
            // For example, a computed right of 126 with an original right of 0 gives 126, while a
            // computed top of 0 with an original top of 24 keeps 24.
            paddingLeft = Math.max(left, originalLeft)
            paddingTop = Math.max(top, originalTop)
            paddingRight = Math.max(right, originalRight)
            paddingBottom = Math.max(bottom, originalBottom)
        }
    }

    private fun savePadding() {
        controllerView2?.let {
            // Only the first call records the padding, so padding added later is never taken for
            // the original.
            if (!originalSaved) {
                originalLeft = it.paddingLeft
                originalTop = it.paddingTop
                originalRight = it.paddingRight
                originalBottom = it.paddingBottom
                originalSaved = true
            }
        }
    }

    /**
     * Equal real and display heights put the bar on the right, and equal widths put it at the
     * bottom. When neither size matches, or isBarLocked() is true, nothing changes.
     */
    private fun retrievePadding2() {
        val ct = appContext
        if (ct != null && controllerView2 != null && !isBarLocked()) {
            savePadding()
            val size = StatusBarUtils.getRealScreenSize(ct)
            val realWidth = size.x
            val realHeight = size.y
            val realWidth2 = ScreenUtils2.getDisplayWidth(ct)
            val realHeight2 = ScreenUtils2.getDisplaySize(ct).y
            if (realHeight == realHeight2) {
                // right
                paddingRight = Math.max(originalRight, Math.abs(realWidth - realWidth2))
                paddingBottom = originalBottom
                paddingLeft = originalLeft
                paddingTop = originalTop
                if (controllerView2 == null || controllerView2!!.paddingRight != paddingRight) {
                    controllerView2?.setPadding(originalLeft, originalTop, paddingRight, originalBottom)
                }
            } else if (realWidth == realWidth2) {
                // bottom
                paddingBottom = Math.max(originalBottom, Math.abs(realHeight - realHeight2))
                paddingRight = originalRight
                paddingLeft = originalLeft
                paddingTop = originalTop
                if (controllerView2 == null || controllerView2!!.paddingBottom != paddingBottom) {
                    controllerView2?.setPadding(originalLeft, originalTop, originalRight, paddingBottom)
                }
            }
        }
    }

    /**
     * Most of the scheduling of hideRunnable depends on this check.
     */
    private fun isPanelVisible(): Boolean {
        return !player.isSeeking() && controllerHelper != null && !controllerHelper!!.isHidden
    }

    fun hideSystemUi() {
        SystemUiHelper.clearTranslucentFlag(activity)
    }

    private val emuiVersion: String?
        get() {
            if (emuiVersionCache == null) {
                emuiVersionCache = SystemProperties.getProperty("ro.build.version.emui")
            }
            return emuiVersionCache
        }

    private fun isEmui(): Boolean {
        return !TextUtils.isEmpty(emuiVersion)
    }

    private fun isEmuiOlderThan9(): Boolean {
        var result = false
        val emuiVersion = this.emuiVersion
        if (emuiVersion != null && !TextUtils.isEmpty(emuiVersion)) {
            val p = Pattern.compile("(\\d+).\\d+.\\d+")
            var m: Matcher?
            var version = 0
            // Takes the number before the first dotted group: "8.1.0" gives 8, so the result is
            // true, and "10.0.0" gives false. If there is no match or parsing fails, version stays
            // 0 and the result is true; a missing property gives false.
            if ((p.matcher(emuiVersion)).also { m = it }!!.find()) {
                var s = m?.group(1)
                if (TextUtils.isEmpty(s)) {
                    return true
                }
                try {
                    version = Integer.parseInt(s)
                } catch (e: Exception) {
                }
            }
            result = version < 9
        }
        return result
    }

    override fun onViewDestroyed() {
        subscriptions.clear()
        layoutChangeListener?.let { controllerView2?.removeOnLayoutChangeListener(it) }
        controllerView2?.removeCallbacks(hideRunnable)
        controllerView2?.removeCallbacks(widthCheckRunnable)
        super.onViewDestroyed()
    }

    private object PlayerEventCodeFilter : Func1<Pair<Int, Array<out Any?>>, Boolean> {
        override fun call(t: Pair<Int, Array<out Any?>>): Boolean {
            return t.first == 1003
        }
    }
}
