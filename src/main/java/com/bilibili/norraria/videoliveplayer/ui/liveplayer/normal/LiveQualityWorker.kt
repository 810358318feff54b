/*
 * Runs the live room's quality and line picker, and a buffering monitor that offers a quality
 * change. When the horizontal media controller reports its quality anchor, the worker inflates a
 * side popup once, fills its adapter from either quality descriptions or a plain quality list in
 * the params bundle, and shows it. Choosing a quality or a line writes the choice to the params
 * bundle and posts events that stop playback and rerun the player context resolve task. The nested
 * QualitySwitchMonitor counts buffer starts against thresholds loaded from a kv config and, past
 * them, sends an event with a prompt and an action that switches to the next listed quality. start
 * must run first, because it registers the player listeners and the event subscriptions everything
 * else depends on.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import app.player.DensityUtils2
import app.player.ErrorReporter2
import app.player.EventDispatcher
import app.player.LiveApiObservables
import player.LiveRoomHorizontalMediaController
import app.player.MediaController
import app.player.ResourceIds
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import com.bilibili.norraria.playercore.videoview.IVideoView
import com.bilibili.norraria.videoliveplayer.net.beans.LiveKvConfigInfo
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.BasePlayerWorker
import com.bilibili.norraria.videoliveplayer.ui.utils.PlayUrlQualityConfig
import rx.functions.Action1
import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Registers itself as prepared, completion and proxy-marker listener in start, then reacts to
 * player callbacks and dispatched events until stop resets the monitor counters and drops the
 * popup.
 */
public class LiveQualityWorker : BasePlayerWorker(), IVideoView.ProxyMarker, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener {
    /**
     * Created lazily by showPopup and set back to null by stop, so a null value means the next
     * show builds a fresh window.
     */
    private var qualityPopup: PopupWindow? = null

    /**
     * Label view handed over by the media controller; every label update is a no-op while this is
     * null.
     */
    private var mLineNameView: TextView? = null
    /**
     * View the popup is positioned against in showAtLocation.
     */
    private var mAnchorView: View? = null
    /**
     * Inflated panel used as popup content. Its null state is what makes showQualityPanel call
     * initQualityList, so inflation and line-view registration happen only once per worker.
     */
    private var offloaded: View? = null

    private var mPlayerQualityRecyclerView: RecyclerView? = null
    private var mPlayerQualityAdapter: QualityAdapter? = null
    /**
     * Guards the kv config request so it is made on the first onPrepared only, not on every
     * re-prepare after a quality or line switch.
     */
    private var prepared: Boolean = false

    /**
     * Installed on a LiveRoomHorizontalMediaController whenever the media-controller-changed event
     * reports one; other controller types never receive it.
     */
    private val mMediaControllerListener = object : LiveRoomHorizontalMediaController.QualityListener {

        override fun onQualityClick(view: TextView?) {
            mLineNameView = view
            updateQualityLabelText()
        }

        override fun onQualityAnchor(labelView: TextView?, anchorView: View?) {
            mLineNameView = labelView
            mAnchorView = anchorView

            play()
            showQualityPanel()
        }
    }

    /**
     * Listeners are added before the event subscription. The four event names passed after the
     * lambda are the only types it receives, matching the four when branches.
     */
    override fun start() {
        playerCore?.addOnPreparedListener(this)
        playerCore?.addOnCompletionListener(this)

        playerCore?.setProxyMarker(this)

        subscribeEvents(EventDispatcher.EventListener { type, args ->
            when (type) {
                "LivePlayerEventOnPlayerScreenModeChanged" -> {
                    // The screen mode arrives as the first event argument; leaving landscape for
                    // any other mode closes an open panel.
                    val mode = args[0] as PlayerScreenMode
                    if (mode != PlayerScreenMode.LANDSCAPE) {
                        qualityPopup?.dismiss()
                    }
                }
                "LivePlayerEventOnMediaControllerChanged" -> {
                    // The controller is the second argument, not the first; the cast fails if the
                    // event carries anything else there.
                    val mediaController = args[1] as MediaController
                    if (mediaController is LiveRoomHorizontalMediaController) {
                        mediaController.setQualityListener(mMediaControllerListener)
                    }
                }
                "LivePlayerEventLiveRoomBufferSwitchQualityStart" -> {
                    // Only records the buffer start and, once thresholds are loaded, updates the
                    // buffer counters (see onBufferStart).
                    mQualityMonitor.onBufferStart();
                }
                "LivePlayerEventLiveRoomBufferSwitchQualityEnd" -> {
                    // A buffer that ends while the delayed check is scheduled cancels it, so the
                    // switch prompt only fires for buffers lasting longer than the configured
                    // delay.
                    if (mQualityMonitor.isSwitchPending()) {
                        mQualityMonitor.setSwitchPending(false);
                        mQualityMonitor.cancelBufferCheck();
                    }
                    // Logs the time since the last onBufferStart; with no earlier start the start
                    // time is 0, so the value is the current epoch time.
                    mQualityMonitor.logBufferCost();
                }
            }
        }, "LivePlayerEventOnMediaControllerChanged",
                "LivePlayerEventOnPlayerScreenModeChanged",
                "LivePlayerEventLiveRoomBufferSwitchQualityStart",
                "LivePlayerEventLiveRoomBufferSwitchQualityEnd");
    }

    override fun stop() {
        mQualityMonitor.resetCounters();
        // The window is dismissed and the reference dropped. The next showPopup builds a new window
        // around the same inflated view.
        qualityPopup?.dismiss()
        qualityPopup = null
    }

    /**
     * Refreshes the label on every prepare, because a switch or line change re-prepares the player
     * with a new current quality.
     */
    override fun onPrepared(iMediaPlayer: IMediaPlayer?) {
        updateQualityLabelText()

        if (!prepared) {
            // Negating false sets the flag to true, so the branch runs once.
            prepared = !prepared
            mQualityMonitor.loadKvConfig(SWITCH_QUALITY);
        }
        // mBuffering is set by the prompt's action after an automatic switch; the first prepare
        // afterwards sends event 560 once and clears the flag.
        if (mQualityMonitor.isBuffering()) {
            mQualityMonitor.setBuffering(false);
            sendEvent(560, true);
        }
    }

    override fun onCompletion(iMediaPlayer: IMediaPlayer?) {
        qualityPopup?.dismiss()
    }

    /**
     * Builds a 190 dp wide, full-height window on first use and reuses it afterwards. Focus is
     * enabled on each show and disabled again by the dismiss listener.
     */
    private fun showPopup(context: Context) {
        if (qualityPopup == null) {
            qualityPopup = PopupWindow(offloaded, DensityUtils2.dpToPx(context, 190f), ViewGroup.LayoutParams.MATCH_PARENT)
            qualityPopup?.animationStyle = ResourceIds.Style.LiveXPlayerAnimationQualitySidePannel
            qualityPopup?.setBackgroundDrawable(ColorDrawable(context.resources.getColor(ResourceIds.Color.video_play_control_panel_background)))
            qualityPopup?.isOutsideTouchable = true
            qualityPopup?.contentView = offloaded
            qualityPopup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    qualityPopup?.isFocusable = false
                }
            })

            qualityPopup?.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        }
        qualityPopup?.isFocusable = true
        qualityPopup?.showAtLocation(mAnchorView, Gravity.END, 0, 0)
    }

    /**
     * Dismisses the popup 100 ms later rather than at once. Both the quality and the line click
     * paths call this before play().
     */
    private fun getEventBus() {
        postDelayed(Runnable { qualityPopup?.dismiss() }, 100)
    }

    /**
     * Does nothing without an activity or when the media resource has no playIndex. The
     * description path is preferred when PlayerQualityUtils reports descriptions; otherwise the
     * plain quality list is used.
     */
    private fun showQualityPanel() {
        val activity = activity ?: return
        if (mediaResource?.playIndex == null) {
            return
        }
        if (offloaded == null) {
            initQualityList(activity)
        }
        val accessor = paramsBundle
        if (isQualityInfoAvailable(accessor)) {
            updateWithDescriptions(accessor)
        } else {
            updateWithQualityList(accessor)
        }
        showPopup(activity)
    }

    /**
     * Builds items from the string list in params, naming each with qualityNameFor. Example: a
     * missing list with current quality 2 yields one item ("2", the low-quality name).
     */
    private fun collectQualityList(params: ParamsAccessor?): Pair<String, ArrayList<QualityItem>> {
        var qualityList = params?.getParam<ArrayList<String>>("bundle_key_player_params_live_player_quality_list", null)
        if (qualityList == null || qualityList.isEmpty()) {
            qualityList = ArrayList()
            // The fallback key is read from paramsBundle, not from the params argument, which can
            // differ when the caller passes an accessor built from playerParams.
            qualityList.add(currentQualityKey())
        }
        // A missing current quality becomes "0".
        val current = (params?.getParam("bundle_key_player_params_live_player_current_quality", 0) ?: 0).toString()
        val items = ArrayList<QualityItem>()
        var singleResult: QualityItem?
        qualityList?.let {
            for (qualityItem: String in qualityList) {
                singleResult = QualityItem(qualityItem, qualityNameFor(qualityItem))
                items.add(singleResult!!)
            }
        }
        return Pair<String, ArrayList<QualityItem>>(current, items)
    }

    /**
     * Each description's integer mQuality becomes the item value and mDesc its label. With no
     * descriptions, a single item for the current quality with a local name is returned instead.
     */
    private fun collectQualityDescriptionList(params: ParamsAccessor?): Pair<String, ArrayList<QualityItem>> {
        val descriptions = params?.getParam<ArrayList<LivePlayerInfo.QualityDescription>>("bundle_key_player_params_live_player_quality_description", null)
        val currentQuality = (params?.getParam("bundle_key_player_params_live_player_current_quality", 0) ?: 0).toString()
        val items = ArrayList<QualityItem>()
        var quality: QualityItem?
        if (descriptions != null && descriptions.size > 0) {
            for (qualityDescription: LivePlayerInfo.QualityDescription in descriptions) {
                quality = QualityItem(qualityDescription.mQuality.toString(), qualityDescription.mDesc)
                items.add(quality!!)
            }
        } else {
            quality = QualityItem(currentQuality, qualityNameFor(currentQuality))
            items.add(quality!!)
        }
        return Pair(currentQuality, items)
    }

    /**
     * Unlike updateWithQualityList, a missing adapter returns before currentQuality is updated.
     */
    private fun updateWithDescriptions(accessor: ParamsAccessor?) {
        if (mPlayerQualityAdapter == null) {
            return
        }
        val pair = collectQualityDescriptionList(accessor)
        // Kept as the "before" value that switchQualityTo writes into its click log.
        this.currentQuality = pair.first
        mPlayerQualityAdapter!!.setQualities(pair.second, this.currentQuality)
    }

    private fun updateWithQualityList(accessor: ParamsAccessor?) {
        val pair = collectQualityList(accessor)
        this.currentQuality = pair.first
        mPlayerQualityAdapter?.setQualities(pair.second, this.currentQuality)
    }

    private fun isQualityInfoAvailable(accessor: ParamsAccessor?): Boolean {
        return PlayerQualityUtils.hasQualityDescription(accessor)
    }

    /**
     * Starts at "0" and changes only when the panel is filled, so a switch log made before the
     * panel was ever shown reports "0" as the previous quality.
     */
    private var currentQuality = "0"

    /**
     * Inflates without a parent and lays the quality list out horizontally. Each line view found
     * gets a fixed index from 0 to 3; missing views are skipped, so the list can hold fewer than
     * four entries. The main line starts selected.
     */
    private fun initQualityList(context: Context) {
        offloaded = LayoutInflater.from(context).inflate(ResourceIds.Layout.xplayer_quality_list, null, false)
        mPlayerQualityRecyclerView = offloaded?.findViewById(ResourceIds.Id.list_quality)
        val manager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mPlayerQualityRecyclerView?.layoutManager = manager
        mPlayerQualityAdapter = QualityAdapter(object : PlayerStateListener {
            override fun onStateChanged(state: QualityItem) {
                // Passes the item's value and label as a pair, switches, closes the panel after
                // the delay and resumes playback.
                switchQualityTo(state.getValue() to state.getDesc())
                getEventBus()
                play()
            }
        })

        mPlayerQualityRecyclerView?.adapter = mPlayerQualityAdapter
        var item: View? = null
        offloaded?.let {
            item = it.findViewById(ResourceIds.Id.tv_line_main)
            if (item != null) {
                item!!.setOnClickListener(mLineClickListener)
                item!!.setSelected(true)
                // This index is what selectLineIndex stores as the current line when the view is
                // clicked.
                mLineViews.add(Pair(0, item as TextView))
            }
            item = it.findViewById(ResourceIds.Id.tv_line_backup_one)
            if (item != null) {
                item!!.setOnClickListener(mLineClickListener)
                item!!.setSelected(false)
                mLineViews.add(Pair(1, item as TextView))
            }
            item = it.findViewById(ResourceIds.Id.tv_line_backup_two)
            if (item != null) {
                item!!.setOnClickListener(mLineClickListener)
                item!!.setSelected(false)
                mLineViews.add(Pair(2, item as TextView))
            }
            item = it.findViewById(ResourceIds.Id.tv_line_backup_three)
            if (item != null) {
                item!!.setOnClickListener(mLineClickListener)
                item!!.setSelected(false)
                mLineViews.add(Pair(3, item as TextView))
            }
        }

    }

    /**
     * Reports the click, then marks only the clicked view selected and applies its index; a view
     * not in mLineViews leaves every line deselected and no index stored.
     */
    private val mLineClickListener = View.OnClickListener { view ->
        if (view != null) {
            view.isSelected
            EventReporter.instance().event("room_Live_line_click").report()
            for (pair in mLineViews) {
                if (pair.second == view) {
                    pair.second.setSelected(true)
                    selectLineIndex(pair.first)
                } else {
                    pair.second.setSelected(false)
                }
            }
            getEventBus()
            play()
        }
    }

    /**
     * The line index is written to the bundle before the stop and resolve events are posted.
     */
    private fun selectLineIndex(index: Int) {
        paramsBundle?.setSerializable("bundle_key_player_params_live_player_current_line", index)
        postEvent("LivePlayerEventStopPlayback")
        postEvent("LivePlayerEventRunPlayerContextResolveTask")
    }

    /**
     * The label is updated at once, before the new stream is resolved. The quality is applied to
     * the params before the three events are posted.
     */
    private fun switchQualityTo(pair: Pair<String, String>) {
        // Example: current "2" and target "3" give {befoer:2;after:3}, which is URI-encoded as the
        // report parameter.
        val qualityQest = buildQualityLog(this.currentQuality, pair.first)
        EventReporter.instance().event("live_quality_switch_click").param(Uri.encode(qualityQest)).report()
        setLabelText(pair.second)
        applyQuality(pair);
        postEvent("LivePlayerEventStopPlayback")
        postEvent("LivePlayerEventRunPlayerContextResolveTask")
        postEvent("LivePlayerEventLiveRoomSwitchQuality");
    }

    /**
     * Returns without storing anything if there are no player params, even though the label was
     * already changed. A value such as "4" becomes 4 and is stored in PlayUrlQualityConfig, the
     * bundle and the expected quality; an unparsable one becomes 0.
     */
    private fun applyQuality(pair: Pair<String, String>) {
        val params = playerParams ?: return
        val p = params.videoParams.resolveParams
        val b = paramsBundle
        var quality = 0
        try {
            quality = Integer.parseInt(pair.first)
        } catch (e: Exception) {
            // an unparsable value falls back to quality 0
        }
        PlayUrlQualityConfig.setQuality(quality, BiliContext.getApplication() as Context)
        b?.setSerializable("bundle_key_player_params_live_player_current_quality", quality)
        p.mExpectedQuality = quality
    }

    private fun buildQualityLog(beforer: String, after: String): String {
        return "{befoer:$beforer;after:$after}"
    }

    /**
     * Returns "0" when the bundle or the value is missing.
     */
    private fun currentQualityKey(): String {
        val quality = (paramsBundle?.getParam("bundle_key_player_params_live_player_current_quality", 0) ?: 0).toString()
        return quality
    }

    /**
     * Prefers the description text and falls back to qualityNameFor. The text change is posted
     * with postAction rather than applied on the calling thread; an empty result hides the label.
     */
    private fun updateQualityLabelText() {
        if (mLineNameView == null) {
            return
        }
        val accessor = paramsBundle
        val qualityDescriptionn = accessor?.getParam<ArrayList<LivePlayerInfo.QualityDescription>>("bundle_key_player_params_live_player_quality_description", null)
        val current = currentQualityKey()
        val desc: String
        if (qualityDescriptionn != null && qualityDescriptionn.size > 0) {
            // Uses the description whose quality equals the current key. When none matches, for
            // example when the stored current quality was never listed in the descriptions, the
            // name from qualityNameFor is used.
            val qualityDescription = qualityDescriptionn.firstOrNull { it.mQuality.toString() == current }
            desc = qualityDescription?.mDesc ?: qualityNameFor(current)
        } else {
            desc = qualityNameFor(current)
        }
        if (!TextUtils.isEmpty(desc)) {
            postAction {
                setLabelText(desc)
            }
        } else {
            postAction {
                hideLabelView()
            }
        }
    }

    private fun setLabelText(labelValue: String) {
        mLineNameView?.text = labelValue
        mLineNameView?.visibility = View.VISIBLE
    }

    private fun hideLabelView() {
        mLineNameView?.visibility = View.GONE
    }

    /**
     * Only "0", "2", "3" and "4" have string resources. Any other key, such as "1", or a missing
     * context returns the literal default name.
     */
    private fun qualityNameFor(quality: String): String {
        val defaultName = "默认"
        val context = context ?: return defaultName
        when (quality) {
            "0" -> {
                return context.getString(ResourceIds.LiveStringIds.live_quality_default)
            }
            "2" -> {
                return context.getString(ResourceIds.LiveStringIds.live_quality_low)
            }
            "3" -> {
                return context.getString(ResourceIds.LiveStringIds.live_quality_high)
            }
            "4" -> {
                return context.getString(ResourceIds.LiveStringIds.live_quality_super_high)
            }
            else -> {
                return defaultName
            }
        }
    }

    /**
     * One monitor per worker; its counters survive stop only partly, since resetCounters clears
     * just the switch and buffer counts.
     */
    private val mQualityMonitor: QualitySwitchMonitor = QualitySwitchMonitor()
    /**
     * Filled once by initQualityList as (line index, view) pairs.
     */
    private val mLineViews: ArrayList<Pair<Int, TextView>> = ArrayList<Pair<Int, TextView>>()


    /**
     * Uses the outer worker's postDelayed, removeCallbacks and sendEvent, so its timers run
     * through the worker.
     */
    inner class QualitySwitchMonitor : EventReporter() {
        // 0 means no prompt has been shown yet, which lets the first prompt skip the interval
        // check.
        private var mLastSwitchTime: Long = 0
        // Start of the 60 s window in which buffer starts are counted; 0 until the first counted
        // buffer.
        private var mFirstBufferTime: Long = 0
        private var mBufferCount: Int = 0
        private var mSwitchCount: Int = 0
        private var mBuffering: Boolean = false
        // True while mBufferCheckTask is scheduled; cleared by showSwitchToast or by the
        // buffer-end event.
        private var mSwitchPending: Boolean = false

        // The five thresholds below stay 0 until applyKvConfig sets them, and any of them being 0
        // disables onBufferStart's counting.
        private var mSwitchCountLimit: Int = 0
        private var mSwitchIntervalValue: Int = 0

        private var mViewTimeValue: Long = 0
        private var mBufferCountLimit: Int = 0
        private var mBufferIntervalValue: Int = 0

        private val mBufferTimeKey = "live_buffer_time"
        private val mSwitchCountKey = "live_switch_count"
        private val mBufferCountKey = "live_buffer_count"
        private val mBufferIntervalKey = "live_buffer_interval"
        private val mQualityViewTimeKey = "live_quality_view_time"
        // Width of the window in which mBufferCountLimit buffer starts trigger an immediate
        // prompt.
        private val mBufferCheckIntervalMs = 60 * 1000
        private var mBufferStartTime: Long = 0

        fun isSwitchPending(): Boolean {
            return mSwitchPending
        }

        fun setSwitchPending(switchPending: Boolean) {
            this.mSwitchPending = switchPending
        }

        fun isBuffering(): Boolean {
            return mBuffering
        }

        fun setBuffering(buffering: Boolean) {
            this.mBuffering = buffering
        }

        fun resetCounters() {
            mSwitchCount = 0
            mBufferCount = 0
        }

        fun logBufferCost() {
            val currentTime = System.currentTimeMillis();
            val costMs: Long = currentTime - mBufferStartTime;
            BLog.i("PlayerQualityWorker", "buffer cost:" + costMs);
        }

        fun cancelBufferCheck() {
            removeCallbacks(mBufferCheckTask);
        }

        // Always records the start time first, so logBufferCost works even while thresholds are
        // unset. Example with limit 3: buffers at 0 s, 10 s and 70 s leave the count at 3 outside
        // the window, so only the delayed check is scheduled; a fourth buffer reaches 4, fails the
        // window test and resets the count and window.
        fun onBufferStart() {
            mBufferStartTime = System.currentTimeMillis();
            // monitoring only runs once every threshold has been loaded from the kv config
            if (mBufferCountLimit == 0
                    || mSwitchIntervalValue == 0
                    || mBufferIntervalValue == 0
                    || mSwitchCountLimit == 0
                    || mViewTimeValue == 0L) {
                return;
            }
            mBufferCount++;
            if (mFirstBufferTime == 0L) {
                mFirstBufferTime = System.currentTimeMillis();
            }
            if (mBufferCount >= mBufferCountLimit
                    && System.currentTimeMillis() - mFirstBufferTime < mBufferCheckIntervalMs) {
                if (mSwitchPending) {
                    removeCallbacks(mBufferCheckTask);
                }
                // Cancels a scheduled check first so the same burst cannot prompt twice, then
                // restarts the window.
                showSwitchToast();
                mBufferCount = 0;
                mFirstBufferTime = System.currentTimeMillis();
                return;
            }
            // Reached only when the window has expired, since a count at or over the limit inside
            // it returned above.
            if (mBufferCount > mBufferCountLimit) {
                mBufferCount = 0;
                mFirstBufferTime = System.currentTimeMillis();
            }
            if (!mSwitchPending) {
                mSwitchPending = true;
                // The delay comes from the live_buffer_time key; the task calls showSwitchToast
                // unless the buffer-end event cancels it first.
                postDelayed(mBufferCheckTask, mBufferIntervalValue.toLong());
            }
        }

        private val mBufferCheckTask = Runnable { showSwitchToast() }

        // Requests the config under the key followed by a colon. An error is only logged, leaving
        // every threshold at 0 so monitoring stays off.
        fun loadKvConfig(keyValue: String) {
            LiveApiObservables.getKvConfig(keyValue + ":").subscribe(Action1<LiveKvConfigInfo> { applyKvConfig(it) },
                    Action1<Throwable> { BLog.e("PlayerQualityWorker", "getKvConfig error") })

        }

        // Only the first entry's value is parsed. Keys absent from the JSON read as 0 with
        // fastjson's getIntValue and getLongValue, which also disables monitoring; any exception
        // is reported and earlier values are kept.
        private fun applyKvConfig(it: LiveKvConfigInfo) {
            try {
                var kvList: List<LiveKvConfigInfo.LiveKvConfig>? = null
                var value: String? = null
                if (it.kvList != null) {
                    kvList = if (it.kvList.isEmpty()) null else it.kvList
                    value = if (kvList != null) kvList[0]?.value else null
                }

                var config: JSONObject? = JSON.parseObject(value)
                if (config != null) {
                    mBufferIntervalValue = config.getIntValue(mBufferTimeKey)
                    mSwitchCountLimit = config.getIntValue(mSwitchCountKey)
                    mSwitchIntervalValue = config.getIntValue(mBufferIntervalKey)
                    mBufferCountLimit = config.getIntValue(mBufferCountKey)
                    mViewTimeValue = config.getLongValue(mQualityViewTimeKey)
                }
            } catch (e: Exception) {
                ErrorReporter2.report(e)
                BLog.e("PlayerQualityWorker", e.message)
            }
        }

        // Clears the pending flag whether or not a prompt appears. A prompt is sent only when the
        // switch interval has passed (or none was shown yet), a next quality exists and fewer than
        // mSwitchCountLimit prompts were shown since the last stop.
        private fun showSwitchToast() {
            mSwitchPending = false
            val params = ParamsAccessor.create(playerParams)
            // Reads from an accessor built on playerParams rather than paramsBundle.
            val currentQuality = params.getParam<Int>("bundle_key_player_params_live_player_current_quality", 0).toString()
            val roomId = params.getParam<Int>("bundle_key_player_params_live_room_id", 0)
            val pair = if (isQualityInfoAvailable(params)) collectQualityDescriptionList(params) else collectQualityList(params)
            val nextQuality: Pair<String, String>? = findNextQuality(currentQuality, pair.second)
            val nextIsAvailable = nextQuality != null
            // Runs only if the user takes the prompt's action: switches, logs, reports the click
            // and marks buffering so the next onPrepared sends event 560.
            val nextIsAvaActin: (() -> Unit) = {
                if (nextQuality != null) {
                    switchQualityTo(nextQuality)
                    logBufferCost();
                    reportToast("player_quality_toast_click", roomId)
                    setBuffering(true);
                }
            }
            if ((System.currentTimeMillis() - mLastSwitchTime > mSwitchIntervalValue
                            || mLastSwitchTime == 0L)
                    && nextIsAvailable
                    && mSwitchCount < mSwitchCountLimit) {
                sendEvent(561,
                        context?.getString(ResourceIds.LiveStringIds.live_player_buffer_switch_quality_show, nextQuality?.second),
                        context?.getString(ResourceIds.LiveStringIds.live_player_buffer_switch_quality_click),
                        context?.getString(ResourceIds.LiveStringIds.live_player_buffer_switch_quality_action, nextQuality?.second),
                        mViewTimeValue,
                        nextIsAvaActin)
                // A shown prompt restarts the buffer window; when no prompt is shown the count is
                // left as it was.
                mBufferCount = 0
                mFirstBufferTime = System.currentTimeMillis()
                reportToast("player_quality_toast_show", roomId)
                mSwitchCount += 1
                mLastSwitchTime = System.currentTimeMillis()
            }
        }

        private fun reportToast(eventId: String, roomId: Int) {
            EventReporter.instance()
                    .event(eventId)
                    .param(Uri.encode("{roomid:$roomId}"))
                    .report()
        }

        // Returns the item after the one whose value matches. Example: values ["0","2","3"] with
        // current "2" give ("3", its label); "3" is last and gives null, as does a value not in
        // the list.
        private fun findNextQuality(current: String?, items: List<QualityItem>): Pair<String, String>? {
            if (current == null) return null
            val count = items.size
            for (index in 0 until count) {
                val item = items[index]
                if (item.getValue() == current) {
                    if (index + 1 <= items.lastIndex) {
                        return Pair(items[index + 1].getValue(), items[index + 1].getDesc())
                    } else {
                        return null
                    }
                }
            }
            return null
        }
    }

    companion object {
        /**
         * Key passed to loadKvConfig on the first prepare.
         */
        private const val SWITCH_QUALITY = "switch_quality"
    }
}
