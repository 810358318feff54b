/*
 * Routes toast show and dismiss events from the event stream to one of three views, which it picks
 * by the toast's location value. A later read of the player's extra events pre-builds those views
 * once the player reports playingState. A media change empties the location-32 list. Screen-mode
 * changes restyle whichever views exist. All callbacks are moved to the main thread before they
 * touch the views.
 */
package app.player

import android.support.v4.app.Fragment

import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioScreenMode
import com.bilibili.multitypeplayer.player.audio.PlayerControl
import com.bilibili.multitypeplayer.player.audio.PlayerEvents

import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.features.toast2.PlayerToast

/**
 * [PlayerToastFeature] 是 Toast 展示管理器。
 * 它订阅播放器事件（AudioBaseEventToastShow / AudioBaseEventToastDismiss），
 * 并根据 PlayerToast 的 location 派发到不同的 Toast View：
 * 32 使用 [ToastListView]，33 使用 [ToastView]，34 使用 [TopToastPresenter]。
 * 在销毁时解除订阅。
 */
class PlayerToastFeature : BaseAudioAdapter() {

    /**
     * Holds the ToastListView used for location 32. All three view fields are created lazily and
     * then reused, so a view is never replaced while it is set.
     */
    private var topToast: ToastListView? = null
    private var centerToast: ToastView? = null
    private var bottomToast: TopToastPresenter? = null

    /**
     * Holds the three subscriptions made in bindFragment. Calling clear unsubscribes them and
     * leaves the container usable, so a later bind can add new ones.
     */
    private val subscriptions = CompositeSubscription()

    override fun bindFragment(
        fragment: Fragment,
        player: AudioPlayer,
        evb: ControllerViewFinder?
    ) {
        super.bindFragment(fragment, player, evb)
        // ✅ 监听 toast 事件
        val toastSubscription = getEventStream()
            .filter(ToastEventFilter)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { pair ->
                when (pair.first) {
                    "AudioBaseEventToastShow" -> handleToastShow(
                        *pair.second
                    )
                    "AudioBaseEventToastDismiss" -> handleToastDismiss(
                        *pair.second
                    )
                }
            }

        // 监听播放器事件 1008，满足状态时创建 toast 容器
        val audioServiceSubscription = player.getExtraEvents()
            .filter(
                AudioServiceEventFilter
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { pair ->
                if (PlayerEvents.getIntArg(pair) == PlayerControl.PlayerStates.playingState) {
                    // Only the playing state builds the views, and any other int argument in event
                    // 1008 is ignored.
                    createViews()
                }
            }

        // Every media change empties the location-32 list, so toasts queued for one item do not
        // stay on screen for the next. Nothing happens if the list view has not been built yet.
        val changeSubscription = player.mediaChangeObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { audio -> topToast?.clear() }

        subscriptions.addAll(toastSubscription, audioServiceSubscription, changeSubscription)
    }

    /**
     * Builds only the fields that are still null, so repeated playing events reuse the existing
     * views. If the container or the activity is missing, nothing is built. ToastListView receives
     * isLandscape() as it is at creation time.
     */
    private fun createViews() {
        val activity = activity
        val parent =
            controllerView?.getControllerContainer() ?: return

        if (activity == null) return
        if (topToast == null) {
            topToast = ToastListView(activity, parent, isLandscape(), getHandler())
        }
        if (centerToast == null) {
            centerToast = ToastView(activity, parent)
        }
        if (bottomToast == null) {
            bottomToast = TopToastPresenter(activity)
        }
    }

    /**
     * The base handling runs before the toast views are restyled for the new mode.
     */
    override fun dispatchScreenMode(screenMode: AudioScreenMode) {
        super.dispatchScreenMode(screenMode)
        applyScreenMode(screenMode)
    }

    /**
     * Only LANDSCAPE and VERTICAL_THUMB change opacity, and any other mode keeps the last alpha.
     * The TopToastPresenter is cancelled on every mode change.
     */
    private fun applyScreenMode(mode: AudioScreenMode) {
        // For example, VERTICAL_THUMB sets the list alpha and the center scale to 0.8, and a later
        // LANDSCAPE puts both back to 1. If the views are not built yet, the safe calls do
        // nothing.
        if (mode == AudioScreenMode.LANDSCAPE) {
            topToast?.setAlpha(1f)
            centerToast?.applyScale(1f)
        } else if (mode == AudioScreenMode.VERTICAL_THUMB) {
            topToast?.setAlpha(0.8f)
            centerToast?.applyScale(0.8f)
        }
        bottomToast?.cancel()
    }

    // vararg 是 Kotlin 的可变参数，多个 Any? 被自动打包成 Array<out Any?>，类似 Java 的 Object...
    private fun handleToastShow(vararg o: Any?) {
        // An empty argument array is logged. A first element that is not a PlayerToast is dropped
        // without a log, and any elements after the first are ignored.
        if (o.isNotEmpty()) {
            if (o[0] is PlayerToast) {
                showToast(o[0] as PlayerToast)
            }
        } else {
            BLog.w("PlayerToastAdapter : ToastShow event data is empty")
        }
    }

    private fun handleToastDismiss(vararg o: Any?) {
        if (o.isNotEmpty()) {
            if (o[0] is PlayerToast) {
                dismissToast(o[0] as PlayerToast)
            }
        } else {
            BLog.w("PlayerToastAdapter : ToastDismiss event data is empty")
        }
    }

    /**
     * Uses the same lazy creation as createViews, so a toast that arrives before the playing event
     * still gets a view. Toasts are dropped if the container or the activity is missing.
     */
    private fun showToast(toast: PlayerToast) {
        val activity = activity
        val parent =
            controllerView?.getControllerContainer() ?: return
        if (activity == null) return
        // A toast with location 32 is appended to the list, 33 replaces what the center view
        // shows, and 34 goes to the presenter. Any other location value is dropped.
        if (toast.location == 32) {
            if (topToast == null) {
                topToast = ToastListView(activity, parent, isLandscape(), getHandler())
            }
            topToast?.addToast(toast)
        } else if (toast.location == 33) {
            if (centerToast == null) {
                centerToast = ToastView(activity, parent)
            }
            centerToast?.showToast(toast, isLandscape())
        } else if (toast.location == 34) {
            if (bottomToast == null) {
                bottomToast = TopToastPresenter(activity)
            }
            bottomToast?.show(toast)
        }
    }

    private fun dismissToast(toast: PlayerToast) {
        val activity = activity
        // Dismissal needs both an activity and a container, as showing does, and without them the
        // event is ignored.
        val parent = if (controllerView != null) controllerView!!.getControllerContainer() else null
        if (activity == null || parent == null) return
        if (toast.location == 32) {
            if (topToast != null) {
                topToast?.removeToast(toast)
            }
        } else if (toast.location == 33) {
            if (centerToast != null) {
                // hideToast takes no toast, so dismissing any location-33 toast hides whatever the
                // center view is showing.
                centerToast?.hideToast()
            }
        }
    }

    /**
     * The subscriptions are cleared first, so no queued event can rebuild a view after the fields
     * are nulled. The next bind then builds fresh views against its own container.
     */
    override fun onViewDestroyed() {
        subscriptions.clear()
        topToast = null
        centerToast = null
        bottomToast = null
        super.onViewDestroyed()
    }
}
