/*
 * Base view holder for a list item that previews a live stream inline. bindItem caches the player
 * container, sizes it to half the screen width at 16:9, gives it an id based on the item's
 * position and wires item clicks. startPlayLive fetches room init info. Only for live status 1
 * does it post a delayed attach of the shared LiveFollowNotifier player into that container.
 * Player events then hide the play view when rendering starts, or reset it on error. The
 * viewVisible flag and the float window state can each stop an attach.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.home

import android.graphics.Rect
import android.support.annotation.CallSuper
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.FrameLayout
import app.player.ScreenUtils2 as DisplayUtils2
import app.player.HandlerFactory
import app.player.LiveFloatWindow
import app.player.LiveFollowNotifier
import app.player.LiveLog
import app.player.PlayerEventListener3
import app.player.PlayerParamsFactory3
import app.player.ResourceIds6
import com.bilibili.base.BiliContext
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomInit
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import app.player.ScreenUtils
import com.bilibili.okretro.ApiCallback
import tv.danmaku.bili.widget.RoundRectFrameLayout

abstract class LiveHomePlayHolder<T : Any>(itemView: View) : ItemViewHolder<T>(itemView) {

    private var playerContainer: FrameLayout? = null

    private val screenWidth = DisplayUtils2.getScreenHeight(itemView.context)

    /**
     * Reused buffer that isPlayerVisible fills with the play view's window x and y, so no new
     * array is made per check.
     */
    val location = IntArray(2)

    val visibleRect = Rect()

    /**
     * Defaults to true; while false, startPlayLiveInternal returns before attaching any player.
     */
    private var viewVisible = true

    fun setViewVisible(viewVisible: Boolean) {
        this.viewVisible = viewVisible
    }

    /**
     * Restores the play view to full opacity and releases the shared player; the player listener
     * calls it on event -1.
     */
    @CallSuper
    open fun resetPlayer() {

        LiveLog.logInfo(getTAG()) { "reset→${adapterPosition}" }

        getPlayView()?.let {
            it.alpha = 1f
        }

        LiveFollowNotifier.getInstance().release()
    }

    @CallSuper
    open fun play() {

        LiveLog.logInfo(getTAG()) { "play→${adapterPosition}" }
    }

    /**
     * Makes the play view fully transparent; the player listener calls it on event 3.
     */
    @CallSuper
    open fun hideView() {
        getPlayView()?.let {
            it.alpha = 0f
        }
    }

    @CallSuper
    override fun bindItem(item: T) {

        // Looked up once and cached, so rebinding the holder reuses the same container.
        if (playerContainer == null) {
            playerContainer = itemView.findViewById<RoundRectFrameLayout>(ResourceIds6.Id.auto_player_container)
        }

        updatePlayerLayout()

        // Gives each position a distinct container id, for example position 5 gives 2005.
        playerContainer?.id = containerId()

        getPlayView()?.setOnClickListener { onItemClick(item) }
    }

    @CallSuper
    open fun hasPlayUrl(): Boolean {

        // A URL that is empty or only whitespace counts as missing.
        return getPlayUrl2().isNotBlank()
    }

    abstract fun getPlayUrl2(): String

    abstract fun onItemClick(item: T)

    abstract fun getPlayView(): View?

    private fun updatePlayerLayout() {

        playerContainer?.takeIf { null != it.layoutParams }?.let {

            it.layoutParams?.let {

                // Two columns share the screen width minus 34dp; on a 1080px screen at density 3
                // this is (1080 - 102) / 2 = 489, so the height is 489 * 0.5625 = 275.
                it.width = (DisplayUtils2.getScreenWidth(itemView.context) - ScreenUtils.dpToPx(itemView.context, 34f)) / 2

                // 16:9 aspect ratio
                it.height = (it.width * 0.5625f).toInt()
            }
        }
    }

    private fun containerId(): Int {

        return adapterPosition + 2000
    }

    /**
     * Check view whether in screen
     */
    open fun isPlayerVisible(): Boolean {

        // Stays false when there is no play view.
        var inScreen = false

        getPlayView()?.let {

            it.getLocationInWindow(location)

            val bottomOfView = location[1] + it.height

            it.getWindowVisibleDisplayFrame(visibleRect)

            // Visible only if the item's top is below its parent's top edge and the view's bottom
            // sits above the visible display frame's bottom.
            inScreen = (itemView.top > 0 && bottomOfView < visibleRect.bottom)
        }

        return inScreen
    }

    fun startPlayLive(fragmentManager: FragmentManager, roomId: Long, playUrl: String, eventId: Long, areaId: Long,
                      dataBehaviorId: String, dataSourceId: String, extra: Long, sessionId: String) {

        LiveApiClient.getInstance().getRoomInitInfo(roomId, object : ApiCallback<NorraRiaRoomInit>() {
            override fun onDataSuccess(result: NorraRiaRoomInit?) {

                result?.let {

                    LiveLog.logInfo(getTAG()) { "loadRoomInit onDataSuccess = ${result.liveStatus}" }

                    // Only status 1 proceeds; any other status, or a null result, does nothing.
                    // The catch covers posting the task, not the delayed body.
                    if (result.liveStatus == 1) try {

                        // Waits 500ms, then skips playback if the live room screen has come to the
                        // top by then.
                        HandlerFactory.getHandler(0).postDelayed({

                            if (BiliContext.getTopActivity()?.javaClass?.simpleName != LiveRoomActivityV3::class.java.simpleName) {

                                startPlayLiveInternal(fragmentManager, roomId, playUrl, eventId, areaId,
                                        dataBehaviorId,
                                        dataSourceId,
                                        extra,
                                        sessionId)
                            }

                        }, 500)
                    } catch (e: Exception) {

                        LiveFollowNotifier.getInstance().release()

                        LiveLog.logError(getTAG(), e) { "startPlayLive error" }
                    }
                }
            }

            override fun onError(e: Throwable?) {

                LiveLog.logError(getTAG(), e) { "onError" }
            }

            // Drops results once the holder is detached or the float window is about to show.
            override fun shouldDeliver(): Boolean {

                return isAttached && !LiveFloatWindow.getInstance().isReadyToShow
            }
        })
    }

    private fun startPlayLiveInternal(fragmentManager: FragmentManager, roomId: Long, playUrl: String, eventId: Long, areaId: Long,
                                      dataBehaviorId: String, dataSourceId: String, extra: Long, sessionId: String) {

        LiveLog.logDebug(getTAG()) { "startPlayLive" }

        val playContainer = playerContainer

        // Checked again because the room info request and the 500ms delay leave time for the
        // container to be missing or the holder to detach.
        if (playContainer == null || !isAttached) {

            LiveLog.logInfo(getTAG()) { "playContainer == null || !isAttached" }

            return
        }

        val playerParams = PlayerParamsFactory3.buildLiveParams(roomId,
                "",
                playUrl,
                1,
                eventId,
                areaId,
                dataBehaviorId,
                dataSourceId,
                extra,
                sessionId)
        // The float window state can change during the delay, so it is read again right before
        // attaching.
        val isReadyToShowWindow = LiveFloatWindow.getInstance().isReadyToShow

        if (isReadyToShowWindow) {

            LiveLog.logInfo(getTAG()) { "Return startPlayLive because isReadyToShowWindow" }

            return
        } else if (this.viewVisible.not()) {

            LiveLog.logInfo(getTAG()) { "Return viewVisibility" }

            return
        }

        LiveFollowNotifier.getInstance().attachImmediately(fragmentManager, playContainer, playerParams, object : PlayerEventListener3 {

            override fun onEvent(what: Int, vararg objects: Any) {

                LiveLog.logInfo(getTAG()) { "onEvent→${adapterPosition},$what" }

                // Only events 3 and -1 are handled; every other event is only logged.
                when (what) {

                    // video rendering started
                    3 -> {

                        LiveLog.logDebug(getTAG()) { "MEDIA_INFO_VIDEO_RENDERING_START" }

                        hideView()
                    }

                    // video error
                    -1 -> {

                        LiveLog.logDebug(getTAG()) { "MEDIA_INFO_VIDEO_ERROR" }

                        resetPlayer()
                    }

                    else -> {
                    }
                }
            }

            override fun onClose() {}
        })
    }

    abstract fun getTAG(): String

    companion object
}
