/*
 * Picks one on-screen live card in a RecyclerView and starts its player, choosing at random among
 * holders that have a play URL, are attached and have a visible player. A play attempt comes from
 * three places: the scroll reaching idle, resume(), and a 20 ms delayed runnable posted after
 * adapter changes, which forces a switch. Each attempt is dropped unless onResume ran without a
 * later onPause, the network check passes and the float window is not attached. attach() must come
 * first, since it stores the RecyclerView and registers the listeners, the data observer and the
 * event-bus subscription; destroy() removes them and stops the current player.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.home


import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeTabFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import app.player.EventBusHelper
import app.player.FreeDataUtils
import app.player.LiveFloatWindow
import app.player.LiveFollowNotifier
import app.player.LiveLog
import app.player.NetworkMonitor
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Random

class AutoPlayCardHelper : LogTagProvider {

    companion object

    /**
     * The holder whose player was last started; null when nothing plays. The listeners and the
     * observer compare against it.
     */
    private var currentHolder: LiveHomePlayHolder<*>? = null
    private var adapterObserverRegistered = false
    private var recyclerView: RecyclerView? = null
    /**
     * Countdown set when a changed adapter range covers the playing holder. Each child detach
     * decrements it, and reaching zero posts a forced check. For example, a range of 3 takes three
     * detaches to trigger the check.
     */
    private var itemRangeCount = 0
    private var isResumed = false
    private var isFragmentPaused = false
    private val playList = ArrayList<LiveHomePlayHolder<*>>()
    private val random = Random()

    override val logTag get() = "LiveAutoPlayCardHelper"

    fun onResume() {
        isResumed = true
        isFragmentPaused = false
    }

    fun onPause() {
        isResumed = true
        isFragmentPaused = true
    }

    private fun postCheckPlay() {
        // Does nothing before attach() or after destroy(), while recyclerView is null.
        recyclerView?.postDelayed(playCheckRunnable, 20)
    }

    fun attach(recyclerView: RecyclerView) {
        LiveLog.logDebug(logTag) { "initListener" }
        isResumed = false
        isFragmentPaused = false

        // Subscribes onSmallWindowAttach so that event stops playback.
        EventBusHelper.register(this)
        this.recyclerView = recyclerView
        registerChildAttachListener()
        registerScrollListener()
        // The observer is registered only if an adapter is already set at this point; a later
        // adapter is not observed.
        registerAdapterObserver()
    }

    private fun detach() {

        LiveLog.logDebug(logTag) { "removeListener" }
        EventBusHelper.unregister(this)

        recyclerView?.let {
            it.removeCallbacks(playCheckRunnable)
            it.clearOnChildAttachStateChangeListeners()
            it.removeOnScrollListener(scrollListener)

            // The flag avoids unregistering an observer that was never registered.
            if (adapterObserverRegistered) {
                adapterObserverRegistered = false
                it.adapter?.unregisterAdapterDataObserver(dataObserver)
            }
        }

    }

    fun destroy() {
        detach()
        // detach() has already removed the pending check, so no posted runnable can start a card
        // after this release.
        release()
        LiveFollowNotifier.getInstance().release()
        recyclerView = null
    }

    private fun registerChildAttachListener() {
        LiveLog.logDebug(logTag) { "addChildViewStateChangeListener" }
        recyclerView?.apply {
            // Clearing first keeps repeated attach() calls from stacking listeners, but it also
            // removes listeners that other code added.
            clearOnChildAttachStateChangeListeners()
            addOnChildAttachStateChangeListener(ChildAttachListener(this, this@AutoPlayCardHelper))
        }
    }

    private fun registerAdapterObserver() {
        if (!adapterObserverRegistered) {
            recyclerView?.apply {
                val adapter = this.adapter
                if (adapter != null) {
                    adapterObserverRegistered = true
                    adapter.registerAdapterDataObserver(dataObserver)
                }
            }
        }
    }

    private fun registerScrollListener() {
        recyclerView?.addOnScrollListener(scrollListener)
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_IDLE -> {
                    LiveLog.logInfo(logTag) { "onScrollStateChanged hit" }
                    playCardIfNeeded(false)
                }
            }
        }
    }

    /**
     * With forceStart false, a playing card is kept. With true, as from playCheckRunnable, a new
     * random card may replace it.
     */
    private fun playCardIfNeeded(forceStart: Boolean) {
        if (!isResumed) {
            LiveLog.logInfo(logTag) { "playCardIfNeeded, isResumeCalled is false" }
            return
        }
        if (isFragmentPaused) {
            LiveLog.logInfo(logTag) { "playCardIfNeeded, isFragmentPause is true" }
            return
        }
        if (currentHolder != null && !forceStart) {
            LiveLog.logInfo(logTag) { "playCardIfNeeded, item is living, forceStart=$forceStart" }
            return
        }

        if (!canAutoPlay()) {
            LiveLog.logInfo(logTag) { "playCardIfNeeded, Environment not Available " }
            return
        }

        collectPlayableCards()
        playRandomCard()
    }

    private fun canAutoPlay(): Boolean {
        return isNetworkAvailable() && !isLiveWindowShowing()
    }

    private fun isLiveWindowShowing(): Boolean {
        val window = LiveFloatWindow.getInstance()
        return window.isAttached
    }

    private fun isNetworkAvailable(): Boolean {
        // Without a RecyclerView there is no context, so auto play is refused.
        val context = recyclerView?.context ?: return false
        val instance = NetworkMonitor.getInstance()
        val networkType = instance.networkType
        // Type 1 always allows play. Type 2 allows it only when free data is active and the last
        // result code is 0. Any other value refuses.
        return if (networkType == 1)
            true
        else if (networkType == 2) {
            FreeDataUtils.isFreeDataNetworkActive(context) && FreeDataUtils.getLastResultCode() == 0
        } else false
    }

    private fun collectPlayableCards() {
        // Rebuilt on each attempt from the children currently laid out, so off-screen holders are
        // never chosen.
        playList.clear()

        recyclerView?.apply {
            for (index in 0 until childCount) {
                val viewHolder = getChildViewHolder(getChildAt(index))
                if (viewHolder is LiveHomePlayHolder<*>) {
                    if (viewHolder.hasPlayUrl() &&
                            viewHolder.isAttached &&
                            viewHolder.isPlayerVisible()
                    ) {
                        playList.add(viewHolder)
                    }
                }
            }
        }
    }

    private fun playRandomCard() {
        LiveLog.logInfo(logTag) { "playRandomCardInList, accessToPlayList size= ${playList.size}" }

        if (!playList.isEmpty()) {
            //random
            val itemRandom = playList[random.nextInt(playList.size)]
            currentHolder?.apply {
                // If the pick sits at the same adapter position as the current card, that card
                // keeps playing, even on a forced check.
                if (this.adapterPosition == itemRandom.adapterPosition) {
                    return
                }
            }
            // Stops the previous player before starting the new one, so at most one card plays.
            release()
            itemRandom.play()
            currentHolder = itemRandom
        }
    }

    fun release() {
        LiveLog.logInfo(logTag) { "release" }
        currentHolder?.resetPlayer()
        currentHolder = null
    }

    /**
     * 恢复播放
     */
    fun resume() {
        LiveLog.logInfo(logTag) { "resume" }
        playCardIfNeeded(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onSmallWindowAttach(event: LiveHomeTabFragment) {
        LiveLog.logDebug(logTag) { "NotifyShowSmallWindowEvent" }
        release()
    }

    fun setUserVisible(isVisible: Boolean) {
        LiveLog.logInfo(logTag) { "setUserVisible = $isVisible" }
        // The visibility is passed to the holder before release() clears it.
        currentHolder?.setViewVisible(isVisible)
        if (!isVisible) {
            release()
        }
    }

    private class ChildAttachListener(private val recyclerView: RecyclerView,
                                      private val helper: AutoPlayCardHelper
    ) : RecyclerView.OnChildAttachStateChangeListener {

        override fun onChildViewAttachedToWindow(view: View) {
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            // The playing card left the window, so its player is reset and nothing plays until the
            // next check.
            if (this.recyclerView.getChildViewHolder(view) == helper.currentHolder) {
                LiveLog.logInfo(helper.logTag) { "onChildViewDetachedFromWindow hit" }
                helper.release()
            }

            if (helper.itemRangeCount > 0) {
                helper.itemRangeCount--
                if (helper.itemRangeCount == 0) {
                    LiveLog.logInfo(helper.logTag) { "onChildViewDetachedFromWindow， onItemRangeCount is zero" }
                    helper.postCheckPlay()
                }
            }
        }
    }

    private val playCheckRunnable = Runnable {
        LiveLog.logDebug(logTag) { "checkPlayRunnable, playCardIfNeeded" }
        playCardIfNeeded(true)
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            // A full data change always schedules a forced check.
            postCheckPlay()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            LiveLog.logInfo(logTag) { "registerAdapterDataObserver onItemRangeChanged" }
            val idx = currentHolder?.adapterPosition ?: -1
            // For example, positionStart 4 and itemCount 2 cover positions 4 and 5. With no
            // current holder, idx is -1 and matches no range that starts at 0 or later.
            if (positionStart <= idx && positionStart + itemCount > idx) {
                LiveLog.logInfo(logTag) { "onItemRangeCount in range" }
                itemRangeCount = itemCount
            }
        }
    }


}
