/*
 * Runs branching interactive video playback inside the player. It does this by listening to named
 * events on the event hub and to the play director's item callbacks. It tracks the node item now
 * playing and whether that node's info has resolved during preload, and shows an options panel
 * when a type-1 node ends. Every node switch, whether from an event or the handler's gotoPlot,
 * goes through playInteractNode, which clears danmaku state and dispatches a new VideoItem2 to the
 * director. It also shows a one-time guide bubble and reports screen mode into the interact
 * params. onAttached registers the event names and the director listener, and onActivityDestroy
 * removes them.
 */
package tv.danmaku.biliplayer.features.interact

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.TextView
import app.player.EventArgs
import app.player.EventHub
import app.player.HandlerFactory
import app.player.InteractPlayHandler
import app.player.NeuronsEventReporter
import app.player.OverlayController
import app.player.PlaybackSelection
import app.player.PlayerContext2
import app.player.PlayerParamsHelper3
import app.player.PlayerSettings
import player.R
import app.player.ScreenUtils2
import app.player.VideoItem2
import app.player.VideoPlayDirector
import app.player.VideoPlaylist
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.ServiceFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import tv.danmaku.android.log.BLog
import tv.danmaku.biliplayer.api.BiliPlayerApiService
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.basic.context.PlayerParams
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController
import tv.danmaku.biliplayer.features.helper.PlayerAdapterHelper
import tv.danmaku.biliplayer.features.helper.VideoDetailPreferences
import app.player.dpToPx
import tv.danmaku.biliplayer.features.helper.isAdPlaying
import tv.danmaku.biliplayer.features.report.NeuronsEvents
import tv.danmaku.biliplayer.features.verticalplayer.VideoScreenModeHelper
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Acts as the InteractHost for DemandLandscapeController, which supplies the bubble anchor view
 * and triggers the switcher popup.
 */
class InteractPlayerAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), EventHub.EventListener, InteractHost {

    /**
     * Created lazily by showOptionsPanel and reused afterwards; dismissed on replay and node
     * switches, and detached on destroy.
     */
    private var mOptionsPanel: InteractOptionsPanel? = null
    /**
     * Created lazily by showInteractSwitcher; hidden on screen mode change, node end, the
     * dismiss-all event and node switches.
     */
    private var mHistoriesGraph: InteractPanel? = null
    /**
     * Set for every item the director starts and cleared when it ends, so it is null between
     * items; onPrepared and replay read its PlayState payload.
     */
    private var mCurrentNode: VideoItem2? = null
    /**
     * Starts true and only flips after the first onActivityResume.
     */
    private var mActivityPaused = true
    /**
     * Holds the guide bubble from showInteractBubble until hideBubble dismisses a showing window.
     */
    private var mBubble: PopupWindow? = null
    /**
     * Supplied through setBubbleAnchorView; cleared whenever a non-landscape controller takes
     * over.
     */
    private var mBubbleAnchorView: View? = null
    /**
     * 是否预加载了 node info. 尤其对于直达 node 的场景.
     */
    private var mNodeInfoResolveState = NODE_INFO_STATE_RESOLVE_SUCCEED
    /**
     * Kept as a single instance so destroyBubble can cancel the delayed hide posted in
     * onMediaControllersShow.
     */
    private val mBubbleHideRunnable = Runnable {
        hideBubble()
    }

    /**
     * Every event name handled in onEvent must appear in this list, or that branch never runs.
     */
    override fun onAttached(playbackSelection: PlaybackSelection?) {
        super.onAttached(playbackSelection)
        registerEvent(this,
                "DemandPlayerEventDismissAllPopupWindow",
                "DemandPlayerEventOnInteractPlayNode",
                "DemandPlayerEventOnInteractUpdateNodeInfo",
                "BasePlayerEventNavigationVisibility",
                "DemandPlayerEventOnInteractStartResolveWhenPreload",
                "DemandPlayerEventOnInteractResolveFailedWhenPreload",
                "DemandPlayerEventOnInteractResolveSuccessWhenPreload",
                "DemandPlayerEventOnInteractReplayNode",
                "DemandPlayerEventOnInteractVideoMark",
                "BasePlayerEventOnVideoSeek")

        // If the director is null here, no item callbacks arrive, so mCurrentNode stays null and
        // the options panel never shows.
        mPlayerController.director?.addListener(mVideoPlayListener)
    }

    override fun onActivityDestroy() {
        mHistoriesGraph?.hide()
        mOptionsPanel?.dismissAndDetach()
        destroyBubble()
        // Removal works because the same mVideoPlayListener instance was added in onAttached.
        mPlayerController.director?.removeListener(mVideoPlayListener)
        unregisterPositionListener()
        super.onActivityDestroy()
    }

    override fun onActivityPause() {
        super.onActivityPause()
        mActivityPaused = true
    }

    override fun onActivityResume() {
        super.onActivityResume()
        mActivityPaused = false
    }

    /**
     * For a type-1 node, source defaults to 2 when there is no PlayState. With source 2, the
     * resolve state is forced to succeeded. With any other source, the state left by the preload
     * events decides the outcome. For example, while the state is still resolving (1), the 10010
     * extra event is not fed here; the ResolveSuccessWhenPreload branch feeds it later.
     */
    override fun onPrepared(mp: IMediaPlayer?) {
        super.onPrepared(mp)
        // Redraws the node graph for the newly prepared item while the graph is open.
        if (mHistoriesGraph?.isShowing == true) {
            mHistoriesGraph?.refreshInteractNode()
        }
        if (mCurrentNode?.type == 1) {
            val source = (mCurrentNode?.payload as? InteractPlayHandler.PlayState)?.source ?: 2
            if (source != 2) {
                BLog.i(TAG, "play node with preload mode...")
                if (mNodeInfoResolveState == NODE_INFO_STATE_RESOLVE_SUCCEED) {
                    registerPositionListener()
                }
            } else {
                BLog.i(TAG, "play node with normal mode...")
                mNodeInfoResolveState = NODE_INFO_STATE_RESOLVE_SUCCEED
                registerPositionListener()
            }
            if (mNodeInfoResolveState != NODE_INFO_STATE_RESOLVE_SUCCEED) {
                unregisterPositionListener()
            } else {
                feedExtraEvent(10010, playerParams?.videoParams?.interactNode)
            }
        }
    }

    //暂时不注册
    private fun registerPositionListener() {
        if (!PlayerSettings.isDisabled()) {
        }
    }

    private fun unregisterPositionListener() {
        if (!PlayerSettings.isDisabled()) {
        }
    }

    /**
     * Returns false only while node info is unresolved and PlayerSettings.isDisabled() is true;
     * otherwise the answer is whether the adapter has interaction edges.
     */
    private fun checkShowOptionsPanel(): Boolean {
        if (mNodeInfoResolveState != NODE_INFO_STATE_RESOLVE_SUCCEED && PlayerSettings.isDisabled()) {
            BLog.i(TAG, "node info do not ready!!! waiting")
            return false
        }
        if (PlayerAdapterHelper.hasInteractionEdges(this)) {
            //show interaction options panel if interaction edges exist
            return true
        }
        return false
    }

    /**
     * The order matters. Ads and an already open panel return early. Other popups are dismissed,
     * and this adapter's own handler hides mHistoriesGraph for that event. Controllers and danmaku
     * are hidden next, and configSceneView runs only after show has attached the panel.
     */
    private fun showOptionsPanel() {
        if (isAdPlaying()) {
            return
        }
        if (mOptionsPanel?.isShowing() == true) {
            return
        }
        if (mOptionsPanel == null) {
            mOptionsPanel = InteractOptionsPanel(mInteractVideoHandler)
        }
        postEvent("DemandPlayerEventDismissAllPopupWindow")
        //hide media controllers
        hideMediaControllers()
        //hide danmaku view
        hideDanmakuViewAnimation()
        mOptionsPanel?.show(rootView, currentScreenMode)
        mOptionsPanel?.configSceneView()
    }

    /**
     * Once the fade ends, it sets the overlay to GONE and resets alpha to 1, so showDanmakuView,
     * which only sets VISIBLE, brings it back fully opaque.
     */
    private class HideDanmakuViewListener(private val container: ViewGroup?) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (container == null) {
                return
            }
            container.visibility = View.GONE
            container.alpha = 1.0f
        }
    }

    private fun showDanmakuView() {
        // Throws if there is no view provider; the overlay container itself may be null.
        val container = (viewProvider ?: throw NullPointerException()).overlayContainer
        container?.visibility = View.VISIBLE
    }

    private fun hideDanmakuViewAnimation() {
        val container = (viewProvider ?: throw NullPointerException()).overlayContainer
        // Fades the overlay from opaque to transparent over 200 ms; HideDanmakuViewListener then
        // removes it from layout.
        val animator = ObjectAnimator.ofFloat(container, "alpha", 1.0f, 0.0f)
        animator.addListener(HideDanmakuViewListener(container))
        animator.duration = 200
        animator.start()
    }

    /**
     * The bubble needs an anchor, an interactive video and an unset guide flag. When UHD is
     * supported and 4K quality exists, the flag is set without showing the bubble, so the guide is
     * skipped for good. Otherwise the bubble is hidden 5000 ms after it is shown.
     */
    override fun onMediaControllersShow() {
        super.onMediaControllersShow()
        if (mBubbleAnchorView != null && isInteract() && !VideoDetailPreferences.getValue(InteractPlayerAdapter.INTERACT_TIP_KEY, false)) {
            if (PlayerParamsHelper3.isUhdSupported() && PlayerAdapterHelper.hasFourKQuality(this)) {
                VideoDetailPreferences.putValue(InteractPlayerAdapter.INTERACT_TIP_KEY, true)
                return
            }
            mBubble = showInteractBubble(mBubbleAnchorView)
            VideoDetailPreferences.putValue(InteractPlayerAdapter.INTERACT_TIP_KEY, true)
            HandlerFactory.handler(0).postDelayed(mBubbleHideRunnable, InteractPlayerAdapter.INTERACT_PANEL_SHOW_TIME.toLong())
        }
    }

    override fun onMediaControllerChanged(oldController: OverlayController?, newController: OverlayController?) {
        super.onMediaControllerChanged(oldController, newController)
        // A landscape controller gets this adapter as host only for interactive videos; any other
        // controller loses the anchor and the bubble.
        if (newController is DemandLandscapeController) {
            if (isInteract()) {
                newController.setInteractHost(this)
            } else {
                newController.setInteractHost(null)
            }
        } else {
            mBubbleAnchorView = null
            destroyBubble()
        }
    }

    /**
     * Arguments are read by position through EventArgs, so posters must keep each event's argument
     * order.
     */
    override fun onEvent(eventType: String?, vararg datas: Any) {
        when (eventType) {
            "DemandPlayerEventDismissAllPopupWindow" ->
                mHistoriesGraph?.hide()
            "DemandPlayerEventOnInteractPlayNode" -> {
                // The arguments are nodeId, rootCid and portal, with optional 'from' and
                // startPosition. For example, nodeId 0 or less plays the root: the cid comes from
                // the resolve params (0 if absent) and the node id becomes 0.
                var nodeId = EventArgs.getLong(0, *datas)
                var rootCid = EventArgs.getLong(1, *datas)
                if (nodeId <= 0) {
                    rootCid = playerParamsHolder?.params?.videoParams?.getResolveParams()?.mInterParam?.rootCid ?: 0
                    nodeId = 0
                }
                val portal = EventArgs.getInt(2, *datas)
                // A 'from' value missing from the arguments falls back to
                // INTERACT_PORTAL_FROM_LOGIN, and a missing start position falls back to 0.
                val from = if (datas.size >= 4) EventArgs.getInt(3, *datas) else INTERACT_PORTAL_FROM_LOGIN
                val startPosition = if (datas.size >= 5) EventArgs.getLong(4, *datas) else 0L
                playInteractNode(nodeId, rootCid, portal, from, startPosition)
            }
            "DemandPlayerEventOnInteractUpdateNodeInfo" -> {
                // Sets the interact param status to 2 and cancels pending controller tasks.
                playerParamsHolder?.params?.videoParams?.resolveParams?.mInterParam?.status = 2
                playerController?.cancelTasks()
            }
            "BasePlayerEventOnVideoSeek" -> {
                // Caps seeks past the panel point. For example, with a duration of 60000 the show
                // position is 55000, so a seek to 58000 is redirected to 55000.
                if (PlayerSettings.isDisabled() && mNodeInfoResolveState == NODE_INFO_STATE_RESOLVE_SUCCEED) {
                    val time = EventArgs.getInt(0, *datas)
                    val showPosition = getOptionsPanelShowPosition()
                    if (time > showPosition) seek(showPosition)
                }
            }
            "DemandPlayerEventOnInteractVideoMark" -> {
                // Fewer than two arguments posts a failed result with mark 0 instead of calling
                // the server.
                if (datas.size < 2) {
                    BLog.w(TAG, "mark interact video failed!!! params is error")
                    postEvent("DemandPlayerEventOnInteractVideoMarkResult", false, 0)
                    return
                }
                // These casts throw if the arguments are not exactly a Long and an Int.
                val aid = EventArgs.getValue(0, *datas) as Long
                val mark = EventArgs.getValue(1, *datas) as Int
                markInteractVideo(aid, mark)
            }
            "DemandPlayerEventOnInteractStartResolveWhenPreload" -> {
                mNodeInfoResolveState = NODE_INFO_STATE_RESOLVING
            }
            "DemandPlayerEventOnInteractResolveSuccessWhenPreload" -> {
                // Node info is now ready, so the 10010 extra event that onPrepared skipped is fed
                // here.
                mNodeInfoResolveState = NODE_INFO_STATE_RESOLVE_SUCCEED
                feedExtraEvent(10010, playerParams?.videoParams?.interactNode)
                if (PlayerSettings.isDisabled()) {
                    registerPositionListener()
                    var panelShowPosition = getOptionsPanelShowPosition()
                    // Clamps a negative value: a duration of 3000 gives -2000, which becomes 0.
                    if (panelShowPosition < 0) panelShowPosition = 0
                    if (panelShowPosition < currentPosition) {
                        BLog.i(TAG, "waiting show options panel, now all params is ready, seek to show position")
                        //已经播放了, seek 到显示面板时间点
                        seek(panelShowPosition, true)
                    }
                } else {
                    if (mPlayerController.topStatusBits.toInt() == 10) {
                        //说明之前已经播放到尾部, 并且请求时为请求成功, 此处重新 call 逻辑.
                        mPlayerController.onCompletion(null)
                    }
                }
            }
            "DemandPlayerEventOnInteractResolveFailedWhenPreload" -> {
                // While the state is failed, onPrepared unregisters the position listener and
                // skips the extra event for preloaded nodes.
                mNodeInfoResolveState = NODE_INFO_STATE_RESOLVE_FAILED
            }
            "BasePlayerEventNavigationVisibility" -> {
                // Argument 0 is not read; arguments 1 to 4 are passed to the panel margins.
                val barVisibility = EventArgs.getInt(1, *datas)
                val barHeightHori = EventArgs.getInt(2, *datas)
                val sysVisibilityHori = EventArgs.getInt(3, *datas)
                val cutoutHeightHori = EventArgs.getInt(4, *datas)
                mOptionsPanel?.updateMargins(barVisibility, barHeightHori, sysVisibilityHori, cutoutHeightHori)
            }
            "DemandPlayerEventOnInteractReplayNode" -> {
                mInteractVideoHandler.replay()
            }
            else -> {
            }
        }
    }

    private fun markInteractVideo(aid: Long, mark: Int) {
        // With no account or access key, an empty key is sent.
        val accessKey = BiliAccount.getInstance(context)?.accessKey ?: ""
        ServiceFactory.create(BiliPlayerApiService::class.java).markInteractVideo(accessKey, aid, mark)
                .enqueue(object : Callback<GeneralResponse<Any?>> {
                    override fun onFailure(call: Call<GeneralResponse<Any?>>, t: Throwable) {
                        postEvent("DemandPlayerEventOnInteractVideoMarkResult", false, mark)
                    }

                    override fun onResponse(call: Call<GeneralResponse<Any?>>, response: Response<GeneralResponse<Any?>>) {
                        postEvent("DemandPlayerEventOnInteractVideoMarkResult", response.isSuccessful, mark)
                    }

                })
    }

    private fun getOptionsPanelShowPosition(): Int {
        // The point where the options panel should appear, INTERACT_PANEL_SHOW_TIME before the
        // end; it is negative for durations under 5000.
        return duration - INTERACT_PANEL_SHOW_TIME
    }

    /**
     * Passed to the options panel and the history popup, giving them playback actions and the
     * view, params and dispatcher they need.
     */
    private val mInteractVideoHandler: InteractVideoHandler = object : InteractVideoHandler {
        override fun replay() {
            postEvent("BasePlayerEventOnEndPageReplayClick")
            val params = playerParams
            // Only interactive videos resume here. The current node's PlayState is marked with
            // cacheState 3, and the 80004 extra event is fed.
            if (params.videoParams.hasInterParam()) {
                resume()
                feedExtraEvent(80004)
                (mCurrentNode?.payload as? InteractPlayHandler.PlayState)?.cacheState = 3
            }
            postEvent("BasePlayerEventFullInfoEyesV2", "000226", "vplayer_endpage_replay_click", "click", "", "")
            postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.SimpleEvent("player.player.full-endpage.replay.player"))
            // Closes the end-of-node UI and restores the danmaku hidden by showOptionsPanel.
            mOptionsPanel?.dismiss()
            mHistoriesGraph?.hide()
            showDanmakuView()
        }

        override fun gotoPlot(id: Long, cid: Long, portal: Int, from: Int, startPosition: Long) {
            playInteractNode(id, cid, portal, from, startPosition)
        }

        override fun goBack() {
            performBackPressed()
        }

        override val context: Context
            get() = this@InteractPlayerAdapter.context ?: throw NullPointerException()

        override val screenMode: PlayerScreenMode
            get() = currentScreenMode

        override val container: ViewGroup
            get() = rootView

        override val videoHeight: Int
            get() = ScreenUtils2.screenHeight(context)

        override val playerParams: PlayerParams
            get() = this@InteractPlayerAdapter.playerParams ?: throw NullPointerException()

        override val eventDispatcher: PlayerAdapter
            get() = this@InteractPlayerAdapter
    }

    private val mVideoPlayListener: VideoPlayDirector.DefaultListener = object : VideoPlayDirector.DefaultListener() {
        override fun onVideoChanged(video: VideoPlaylist) {
            if (video.pageIndex == 1) {
                BLog.i(TAG, "hit a interact video")
            }
        }

        // Stores every item, not only type-1 nodes, so mCurrentNode.type must be checked before
        // use.
        override fun onItemStarted(item: VideoItem2, video: VideoPlaylist) {
            if (item.type == 1) {
                BLog.i(TAG, "node start play...")
            }
            mCurrentNode = item
        }

        override fun onItemEnded(item: VideoItem2, video: VideoPlaylist) {
            // The panel is considered only for type-1 items and only when
            // PlayerSettings.isDisabled() is false; the graph is hidden and the node cleared for
            // every item.
            if (item.type == 1) {
                BLog.i(TAG, "node play completed...")
                if (!PlayerSettings.isDisabled()) {
                    if (checkShowOptionsPanel()) {
                        showOptionsPanel()
                    }
                }
            }
            mHistoriesGraph?.hide()
            mCurrentNode = null
        }
    }

    override fun onPlayerScreenModeChanged(oldMode: PlayerScreenMode?, newMode: PlayerScreenMode?) {
        mHistoriesGraph?.hide()
        // Writes the report code for the new mode into the interact params, using the
        // INTERACT_PARAM_* values.
        playerParamsHolder?.params?.videoParams?.resolveParams?.mInterParam?.type = transformScreenModeForReport(newMode)
        // The panel bounds are read after the next layout pass, once the root view has its new
        // size; the listener removes itself so it runs only once.
        rootView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val container = rootView
                container.viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (mOptionsPanel != null) {
                    val rect = Rect(container.left, container.top, container.right, container.bottom)
                    mOptionsPanel?.setSceneViewBounds(rect)
                }
            }
        })
        //scene frame
        mOptionsPanel?.notifyScreenModeChanged(oldMode, newMode)
    }

    override fun showInteractSwitcher() {
        if (isInteract()) {
            // Returns silently when no interact node is resolved yet.
            playerParams?.videoParams?.interactNode ?: return
            if (mHistoriesGraph == null) {
                mHistoriesGraph = InteractPopup(mInteractVideoHandler)
            }
            mHistoriesGraph?.show()
            hideMediaControllersAnimation()
            //report worldline tracking
            NeuronsEventReporter.reportWorldlineTracking(this@InteractPlayerAdapter)
        }
    }

    override fun setBubbleAnchorView(actionView: View?) {
        // A null anchor also tears down any current bubble and cancels its pending hide.
        if (actionView == null) {
            destroyBubble()
        }
        mBubbleAnchorView = actionView
    }

    override val curTitle: String
        get() = playerParamsHolder?.params?.videoParams?.interactNode?.title ?: ""

    private fun isInteract(): Boolean {
        return playerParamsHolder?.params?.videoParams?.hasInterParam() ?: false
    }

    override val isBangumiInteraction: Boolean
        get() = ParamsBundle.fromParams(playerParams).getValue<Boolean>("bundle_key_bangumi_has_interaction_ep", false)

    private fun showInteractBubble(actionView: View?): PopupWindow {
        val view: View = View.inflate(context, R.layout.bili_app_layout_interact_bubble, null)
        val textView = view.findViewById<TextView>(R.id.tip)
        val paint = textView.paint
        // The minimum width is the text width plus 76 dp, and the window width is the text width
        // plus 112 dp.
        textView.minWidth = (paint.measureText(textView.text.toString()) + 76.0f.dpToPx()).toInt()
        val popupWindow: PopupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.width = (paint.measureText(textView.text.toString()) + 112.0f.dpToPx()).toInt()
        popupWindow.isFocusable = false
        val location: IntArray = IntArray(2)
        actionView?.getLocationOnScreen(location)

        val rect = Rect()
        if (actionView?.getGlobalVisibleRect(rect) == true) {
            // Uses the visible rect's top only when it lies above the on-screen y, and falls back
            // to the on-screen y when the rect is empty.
            val y = if (rect.isEmpty || rect.top >= location[1]) {
                location[1]
            } else {
                rect.top
            }
            // Places the bubble half the anchor's width to the left of the anchor's x, and one
            // anchor height above y.
            popupWindow.showAtLocation(actionView, Gravity.TOP or Gravity.START, location[0] - actionView.width / 2, y - actionView.height)
        }
        // The window is returned even if it was not shown because the anchor had no visible rect.
        return popupWindow
    }

    private fun hideBubble() {
        // mBubble is cleared only if its window was showing; a window that never showed stays
        // referenced.
        if (mBubble != null && mBubble?.isShowing == true) {
            mBubble?.dismiss()
            mBubble = null
        }
    }

    private fun destroyBubble() {
        if (mBubble != null) {
            // The pending delayed hide is cancelled before dismissing, so the runnable cannot act
            // on a later bubble.
            HandlerFactory.handler(0).removeCallbacks(mBubbleHideRunnable)
            hideBubble()
        }
    }

    private fun transformScreenModeForReport(mode: PlayerScreenMode?): Int {
        // For example, LANDSCAPE gives 6 and VERTICAL_FULLSCREEN gives 8. Any other mode is a
        // thumbnail mode: orientation type 1 gives 7, and anything else gives 5.
        when (mode) {
            PlayerScreenMode.LANDSCAPE -> {
                return INTERACT_PARAM_FULLSCREEN
            }
            PlayerScreenMode.VERTICAL_FULLSCREEN -> {
                return INTERACT_PARAM_VERTICAL_FULLSCREEN
            }
            else -> {

            }
        }
        //thumb
        val type = VideoScreenModeHelper.getOrientationType(mPlayerController?.playerInfo)
        return if (type == 1) INTERACT_PARAM_VERTICAL_THUMB else INTERACT_PARAM_THUMB
    }

    private fun playInteractNode(id: Long, cid: Long, portal: Int, from: Int, startPosition: Long = 0) {
        // Does nothing for non-interactive videos or a cid of 0 or less; a node id of 0 is
        // allowed.
        if (!isInteract() || cid <= 0) return
        mOptionsPanel?.dismiss()
        mHistoriesGraph?.hide()
        showDanmakuView()
        //自定义遮罩, 在切换时, 清空下一个视频即可
        if (mPlayerController != null && mPlayerController.playerContext != null && mPlayerController.playerContext.params != null) {
            // Danmaku params, the queue and the mask are cleared before dispatch, so the old
            // node's danmaku does not carry over into the next one.
            mPlayerController.playerContext.params.danmakuParams.reset()
            mPlayerController.clearDanmakuQueue()
            mPlayerController.playerContext.params.danmakuParams.maskParams = null
        }
        postEvent("DemandPlayerEventDismissAllPopupWindow")
        // Builds a type-1 item with the cid, node id and portal. Its PlayState carries 'from' as
        // cacheState and the start position. The director then reports it through onItemStarted.
        val item = VideoItem2()
        item.type = 1
        item.cid = cid
        item.nodeId = id
        item.extra = portal
        val playState = InteractPlayHandler.PlayState()
        playState.cacheState = from
        playState.position = startPosition
        item.payload = playState
        playerController?.director?.dispatchItem(item)
    }

    companion object {
        /**
         * Serves both as the offset before the end at which the panel shows and as the bubble
         * display time in ms.
         */
        private const val INTERACT_PANEL_SHOW_TIME = 5000
        private const val PROGRESS_TRACKING_TIME = 3000
        private const val TAG = "InteractPlayerAdapter"
        private const val INTERACT_TIP_KEY = "Player_Interact_Switch_Guide_Tip"
        private const val NODE_INFO_STATE_RESOLVING = 1
        private const val NODE_INFO_STATE_RESOLVE_FAILED = 2
        private const val NODE_INFO_STATE_RESOLVE_SUCCEED = 3
        private const val DEBUG_MARK = false

        /**
         * Values for the 'from' argument of a play-node event; LOGIN is the default when the
         * argument is absent.
         */
        const val INTERACT_PORTAL_FROM_NEW = 0
        const val INTERACT_PORTAL_FROM_DEF = 1
        const val INTERACT_PORTAL_FROM_LOGIN = 2

        /**
         * Report codes written into the interact param type by transformScreenModeForReport.
         */
        const val INTERACT_PARAM_THUMB = 5
        const val INTERACT_PARAM_FULLSCREEN = 6
        const val INTERACT_PARAM_VERTICAL_THUMB = 7
        const val INTERACT_PARAM_VERTICAL_FULLSCREEN = 8
    }
}
