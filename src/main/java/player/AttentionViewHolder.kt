/*
 * Shows one followed live room as a list card and can play that room's stream inside the card.
 * bindItem fills text, images, badges and corner pendants from item.liveAttention and sends clicks
 * to the callback. startAutoPlay asks for the room's init info, attaches a player to the card's
 * container when the status is 1, then fetches or reuses a danmu config and opens a socket whose
 * listener can switch the card to its end state. showEndState and resetState set the cover, end
 * text, mask and online count in opposite ways. The danmu config cache sits in the companion
 * object and is shared by every holder.
 */
package player

import android.net.Uri
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bilibili.api.BiliApiException
import com.bilibili.bilibililive.uibase.widget.LiveCardCorner
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.bililive.videoliveplayer.danmu.LiveSocketParams
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomDanmuConfig
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomInit
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.live.attention.AttentionRecommendItem
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveCardCornerV2
import app.player.ScreenUtils
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.ui.CircleImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.okretro.ApiCallback
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.widget.RoundRectFrameLayout

/**
 * Built by BigCardPlayHolderFactory; fragmentManager is only handed on to the player helper when a
 * stream is attached.
 */
class AttentionViewHolder(
    private val fragmentManager: FragmentManager,
    val callback: AttentionCardHolder.AttentionCardCallback,
    itemView: View
) : ItemViewHolder<AttentionRecommendItem>(itemView) {

    /**
     * Looked up on the first bind and kept after that. While it is null, playStream returns
     * without playing anything.
     */
    private var playerContainer: FrameLayout? = null
    /**
     * Created on the first connectDanmu and reused after that. resetState releases it but keeps
     * the object, so a later connect goes through the same client.
     */
    private var danmuConnection: AttentionDanmuClient? = null

    /**
     * Passed to the danmu client. Only close and system-limit events are overridden.
     */
    private val listener = object : EmptyLiveSocketListener() {
        override fun onReceiveCloseEvent(event: Long) {
            // The close event carries a room id. Only a match with the room of the item bound now
            // ends the card, so events for another room are ignored.
            if (event == getItem().liveAttention.roomId && isAttached()) {
                showEndState()
            }
        }

        override fun onReceiveSysLimitEvent(event: LiveSysLimitEvent) {
            if (isAttached()) {
                // Waits event.delayTime milliseconds, then asks for the room init again.
                // Attachment is checked before posting and again through isCanceled when the
                // response arrives.
                itemView.postDelayed(
                    {
                        LiveApiClient.getInstance().getRoomInitInfo(
                            getItem().liveAttention.roomId,
                            object : ApiCallback<NorraRiaRoomInit?>() {
                                // A success changes nothing here. Only a BiliApiException with
                                // code 60005 ends the card; any other error leaves it as it is.
                                override fun onDataSuccess(result: NorraRiaRoomInit?) {}

                                override fun onError(e: Throwable) {
                                    if (e is BiliApiException && e.mCode == 60005) {
                                        showEndState()
                                    }
                                }

                                override fun isCanceled(): Boolean {
                                    return !isAttached()
                                }
                            })
                    }, event.delayTime)
            }
        }
    }

    /**
     * Every bind replaces the click listeners with ones that capture this item, so a recycled
     * holder never reports its previous item. The view state is rebuilt from scratch because a
     * recycled card may still show the end state, icons or pendants of its previous item.
     */
    override fun bindItem(attentionInfo: AttentionRecommendItem) {
        val cardInfo = attentionInfo.liveAttention
        callback.onCardShown(attentionInfo, cardInfo, h())

        itemView.setOnClickListener {
            callback.onCardClick(attentionInfo, cardInfo, h(), true)
        }

        if (playerContainer == null) {
            playerContainer =
                    itemView.findViewById<RoundRectFrameLayout>(R.id.player_container)
        }
        // Sizes the container before its id is reassigned. containerId is recomputed from h() on
        // every bind.
        updateCardSize()
        playerContainer?.id = containerId

        val view = itemView ?: return

        view.findViewById<TintTextView>(R.id.info_online).text = NumberFormatter.formatWan(cardInfo.online, "0")
        // Visibility comes only from shouldHideOnlineNumber. showEndState and resetState later
        // override it without checking that flag.
        view.findViewById<TintTextView>(R.id.info_online).visibility =
                if (cardInfo.shouldHideOnlineNumber()) View.GONE else View.VISIBLE
        ImageLoader.getInstance().loadImage(cardInfo.face,
                view.findViewById<CircleImageView>(R.id.face))

        // TextUtils.isEmpty is true for both null and "", so either case falls back to keyFrame
        // for the cover.
        if (!TextUtils.isEmpty(cardInfo.cover)) {
            ImageLoader.getInstance().loadImage(cardInfo.cover,
                    view.findViewById<ScalableImageView>(R.id.live_cover))
        } else {
            ImageLoader.getInstance().loadImage(cardInfo.keyFrame,
                    view.findViewById<ScalableImageView>(R.id.live_cover))
        }
        view.findViewById<TintTextView>(R.id.title).text = cardInfo.title
        view.findViewById<TintTextView>(R.id.uname).text = cardInfo.name
        view.findViewById<TintTextView>(R.id.area_name).text = cardInfo.areaName
        view.findViewById<TintTextView>(R.id.area_name).setOnClickListener { callback.onAreaClick(cardInfo) }
        view.findViewById<TintTextView>(R.id.uname).setOnClickListener { callback.onUserClick(cardInfo) }
        view.findViewById<CircleImageView>(R.id.face).setOnClickListener { callback.onUserClick(cardInfo) }
        view.findViewById<ScalableImageView>(R.id.live_cover).setOnClickListener { callback.onCardClick(attentionInfo, cardInfo, h(), true) }
        // A value of 0 shows the official icon and 1 the enterprise icon. Any other value hides
        // it, which clears an icon left over from a recycled bind.
        when (cardInfo.officalVerify) {
            0 -> {
                view.findViewById<ImageView>(R.id.authentication).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.authentication).setImageResource(R.drawable.live_ic_certification_official)
            }
            1 -> {
                view.findViewById<ImageView>(R.id.authentication).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.authentication).setImageResource(R.drawable.live_ic_certification_enterprise)
            }
            else -> {
                view.findViewById<ImageView>(R.id.authentication).visibility = View.GONE
            }
        }
        view.findViewById<TintTextView>(R.id.special_attention).visibility =
                if (cardInfo.specialAttention == 1) View.VISIBLE else View.GONE

        // Undoes the fade to 0 applied by showEndState or by player event 3 on an earlier bind.
        view.findViewById<ScalableImageView>(R.id.live_cover).alpha = 1f

        // Both corners are hidden first. Each pendant with position 1 fills the right-top corner
        // and position 2 the left-top; other positions are ignored. If two pendants share a
        // position, the later one wins.
        view.findViewById<LiveCardCorner>(R.id.corner_left_top).visibility = View.GONE
        view.findViewById<LiveCardCornerV2>(R.id.corner_right_top).visibility = View.GONE
        cardInfo.pendentList.forEach {
            when (it.position) {
                1 -> {
                    view.findViewById<LiveCardCornerV2>(R.id.corner_right_top).visibility = View.VISIBLE
                    view.findViewById<LiveCardCornerV2>(R.id.corner_right_top).bind(it.content, it.pic, it.color)
                }
                2 -> {
                    view.findViewById<LiveCardCorner>(R.id.corner_left_top).visibility = View.VISIBLE
                    view.findViewById<LiveCardCorner>(R.id.corner_left_top).bind(it.content, it.pic, it.color)
                }
            }
        }
    }

    /**
     * Width is the screen width minus 24dp (12dp on each side), and height is width × 0.5625.
     * Example: a 1080px screen at density 3 gives 1080 − 72 = 1008 wide and 567 high. Nothing
     * happens when the container or its layoutParams is null.
     */
    private fun updateCardSize() {
        playerContainer?.layoutParams?.also { lp ->
            lp.width = ScreenUtils.getScreenWidth(itemView.context) -
                    ScreenUtils.dpToPx(itemView.context, (12 * 2).toFloat())
            lp.height = (lp.width * 0.5625F).toInt() // 16:9
        }
    }

    // Distinct view id per position for the player container
    private val containerId: Int
        get() = h() + 2000

    /**
     * Returns early once the holder is detached. INVISIBLE keeps the mask and online count in the
     * layout, so the card does not change size. The danmu connection stays open here; only
     * resetState releases it.
     */
    private fun showEndState() {
        if (!isAttached()) {
            return
        }
        itemView.findViewById<ScalableImageView>(R.id.live_cover).animate().alpha(0f).start()
        itemView.findViewById<TintTextView>(R.id.text_end).visibility = View.VISIBLE
        itemView.findViewById<View>(R.id.mask).visibility = View.INVISIBLE
        itemView.findViewById<TintTextView>(R.id.info_online).visibility = View.INVISIBLE
        LiveFollowNotifier.getInstance().release()
        BLog.d("BigCardPlay", "end→" + h())
    }

    /**
     * Reverses showEndState without checking attachment. It also releases the danmu connection,
     * and the notifier as showEndState does.
     */
    fun resetState() {
        itemView.findViewById<ScalableImageView>(R.id.live_cover).animate().alpha(1f).start()
        itemView.findViewById<TintTextView>(R.id.text_end).visibility = View.INVISIBLE
        itemView.findViewById<View>(R.id.mask).visibility = View.VISIBLE
        itemView.findViewById<TintTextView>(R.id.info_online).visibility = View.VISIBLE
        danmuConnection?.release()
        LiveFollowNotifier.getInstance().release()
        BLog.d("BigCardPlay", "reset→" + h())
    }

    /**
     * Needs a bound item, since every argument is read through getItem(). A null autoPlayUrl
     * becomes "", and the search id, play id and jump-from values are always passed as "".
     */
    fun startAutoPlay() {
        BlurImageHelper.loadBlurred(itemView.findViewById<ScalableImageView>(R.id.bg_live), getItem().liveAttention.cover, 5, 10)
        requestAutoPlay(fragmentManager,
                getItem().liveAttention.roomId,
                getItem().liveAttention.autoPlayUrl ?: "",
                getItem().liveAttention.parentAreaId,
                getItem().liveAttention.areaId,
                "",
                "",
                getItem().liveAttention.pkId,
                "")
    }

    /**
     * A null init result does nothing. Status 1 plays and then fetches danmu; any other status
     * shows the end state. The danmu fetch runs even when playStream throws, because the catch
     * only releases the notifier and logs. isCanceled drops the response once the holder is
     * detached.
     */
    private fun requestAutoPlay(fragmentManager: FragmentManager?, roomId: Long, url: String,
                                parentAreaId: Long, areaId: Long, searchId: String, playId: String,
                                pkId: Long, jumpFrom: String) {
        LiveApiClient.getInstance().getRoomInitInfo(roomId,
                object : ApiCallback<NorraRiaRoomInit?>() {
                    override fun onDataSuccess(result: NorraRiaRoomInit?) {
                        if (result != null) {
                            if (result.mLiveStatus == 1) {
                                try {
                                    playStream(fragmentManager, roomId, url, parentAreaId,
                                            areaId, searchId, playId, pkId, jumpFrom)
                                } catch (e: Exception) {
                                    LiveFollowNotifier.getInstance().release()
                                    BLog.e(e.message)
                                }
                                fetchDanmuConfig(roomId)
                            } else {
                                showEndState()
                            }
                        }
                    }

                    override fun onError(t: Throwable?) {
                        // Errors are only reported, with the message URL-encoded. The card stays
                        // in whatever state it had.
                        EventReporter.report(LiveClickEventTask.Builder().setEventId("live_attention_auto_play_error").setMessage(Uri.encode(t?.message)).build())
                    }

                    override fun isCanceled(): Boolean {
                        return !isAttached()
                    }
                })
    }

    /**
     * Returns silently when the container is missing or the holder is detached, since the response
     * may arrive after the card has left the screen.
     */
    private fun playStream(fragmentManager: FragmentManager?, roomId: Long, url: String, parentAreaId: Long,
                           areaId: Long, searchId: String, playId: String, pkId: Long, jumpFrom: String) {
        val container = playerContainer ?: return
        if (!isAttached()) {
            return
        }
        val params = PlayerParamsFactory.buildLiveParams(roomId, "", url, 1, parentAreaId, areaId, searchId, playId, pkId, jumpFrom)
        LivePlayerHelper.getInstance().attachImmediately(fragmentManager, container, params, object : PlayerEventListener {
            override fun onClose() {}

            // Event 3 fades the cover out to reveal the player beneath it; every other event is
            // only logged. onClose does nothing.
            override fun onEvent(event: Int, vararg args: Any?) {
                BLog.d("BigCardPlay", "onEvent→" + h() + "," + event)
                when (event) {
                    3 -> itemView.findViewById<ScalableImageView>(R.id.live_cover).animate().alpha(0f).start()
                }
            }
        })
    }

    /**
     * Only one config is cached, for one room. Example: playing room A fetches and caches A's
     * config; playing B then replaces it; playing A again sends a new request.
     */
    private fun fetchDanmuConfig(roomId: Long) {
        val config = if (cachedDanmuRoomId == roomId) cachedDanmuConfig else null
        if (config != null) {
            connectDanmu(config)
        } else {
            LiveApiClient.getInstance().getRoomDanmuConfig(roomId,
                    object : ApiCallback<NorraRiaRoomDanmuConfig?>() {
                        // Only a non-null result is cached and connected. Errors are logged and
                        // leave the cache as it was, so the next play of this room requests it
                        // again.
                        override fun onDataSuccess(result: NorraRiaRoomDanmuConfig?) {
                            if (result != null) {
                                cachedDanmuConfig = result
                                cachedDanmuRoomId = roomId
                                connectDanmu(result)
                            }
                        }

                        override fun onError(t: Throwable?) {
                            BLog.e("BigCardPlay", t?.message)
                        }
                    })
        }
    }

    /**
     * Returns without connecting when the server list is null or empty, and uses only the first
     * host. The socket's room id comes from getItem(), not from the room the config was fetched
     * for. The account mid comes from BiliAccount for this view's context.
     */
    private fun connectDanmu(cachedDanmuConfig: NorraRiaRoomDanmuConfig) {
        val hosts = cachedDanmuConfig.mServerList
        if (hosts.isNullOrEmpty()) {
            return
        }
        val dmHostInfo = hosts[0]
        if (danmuConnection == null) {
            danmuConnection = AttentionDanmuClient(listener)
        }
        danmuConnection?.connect(LiveSocketParams(
                dmHostInfo.mHost, dmHostInfo.mPort, getItem().liveAttention.roomId,
                BiliAccount.get(itemView.context).mid, cachedDanmuConfig.token))
        BLog.d("BigCardPlay", "connect dm server list , host:  " + dmHostInfo.mHost + " ; port: " + dmHostInfo.mPort)
    }

    /**
     * Every holder it creates shares the same fragment manager and callback and inflates the
     * big-card play layout.
     */
    class BigCardPlayHolderFactory(
            private val fragmentManager: FragmentManager,
            private val callback: AttentionCardHolder.AttentionCardCallback
    ) : ItemDelegate<AttentionRecommendItem>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<AttentionRecommendItem> {
            return AttentionViewHolder(fragmentManager, callback,
                    parent.inflate2(R.layout.bili_live_attention_big_card_play))
        }
    }

    companion object {

        /**
         * Shared by every holder. After a successful fetch, later plays of the same room reuse this
         * config and its token without a request. The shown code never clears it.
         */
        private var cachedDanmuConfig: NorraRiaRoomDanmuConfig? = null

        // Room whose fetch filled cachedDanmuConfig.
        private var cachedDanmuRoomId: Long? = null
    }
}
