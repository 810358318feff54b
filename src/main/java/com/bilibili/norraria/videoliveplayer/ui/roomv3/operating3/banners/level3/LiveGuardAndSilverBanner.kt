/*
 * Shows a flipping banner strip for a live room that mixes three item kinds: a guard lottery item
 * (type 100), a guard avatar carousel (type 200) and a silver box (type 300). Avatar and
 * silver-box items live in `banners`, which is sorted by item type so the display order is always
 * lottery, avatar, silver box. While `guardLotteryList` is non-empty, changes to `banners` are
 * stored but not rendered; `resetBanners` clears the lottery and shows `banners` again.
 * `markItemShown` reports each item's first appearance through `Callback`, and it also applies a
 * silver-box text update that was deferred until that item came into view.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.banners.level3

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import app.player.LevelCount
import app.player.ResourceIds2
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomGuardBuyInfo
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard.AvatarBannerV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.guard.GuardBannerItem
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.BaseBannerView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.BaseBannerView.BannerEntry
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.BaseBannerView.BaseBannerItem
import com.bilibili.bililive.videoliveplayer.ui.widget.LiveRoomLiveBoxView
import com.bilibili.norraria.videoliveplayer.utils.AttentionConfigState
import com.bilibili.magicasakura.widgets.TintTextView
import java.util.Collections

class LiveGuardAndSilverBanner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseBannerView(context, attrs, defStyleAttr) {

    /**
     * Each slot is a 44 by 44 dp square, converted to pixels for this view's context, with 4 dp
     * between slots.
     */
    override fun getItemWidth(): Int {
        return LiveEventReporter.dipToPx(context, 44.0f)
    }

    override fun getItemHeight(): Int {
        return LiveEventReporter.dipToPx(context, 44.0f)
    }

    override fun getItemSpacing(): Int {
        return LiveEventReporter.dipToPx(context, 4.0f)
    }

    /**
     * Host hooks: clicks, first-show events (event name plus, for avatars, the avatar count) and a
     * signal when an empty list reaches `setBannerItems`.
     */
    interface Callback {
        fun onGuardLotteryClick()
        fun onGuardAvatarClick(guard: NorraRiaRoomGuardBuyInfo.Guard?)
        fun onBoxShow(event: String, count: Int = 0)
        fun onSilverBoxClick()
        fun onBannersEmpty()
    }

    /**
     * Sorts by ascending itemType, so 100, 200, 300 puts the lottery first and the silver box
     * last; the sorts below use whatever `comparable` currently holds.
     */
    private class ItemTypeComparator : Comparator<BaseBannerItem> {
        override fun compare(left: BaseBannerItem, right: BaseBannerItem): Int {
            return left.itemType.compareTo(right.itemType)
        }
    }

    override val level: Int
        get() = 300
    var callback: LiveGuardAndSilverBanner.Callback? = null
    /**
     * Persistent avatar and silver-box items; the lottery item is kept separately in
     * `guardLotteryList`.
     */
    private val banners: ArrayList<BaseBannerItem> = ArrayList()
    val guardLotteryList: ArrayList<GuardLotteryItem> = ArrayList()
    /**
     * Set when the silver box text changes while another item is on screen; cleared and acted on
     * in `markItemShown` once the silver box is shown.
     */
    private var pendingRefresh = false
    var comparable: Comparator<BaseBannerItem> = ItemTypeComparator()
    /**
     * Returns the same list instance as `banners`, not a copy.
     */
    val bannersProviders: ArrayList<BaseBannerItem>
        get() = banners

    class GuardLotteryItem(data: LevelCount) : BaseBannerItem() {
        var data: LevelCount = data

        /**
         * The lowest type, so if this item were sorted together with the others it would come
         * first.
         */
        override fun getItemType(): Int {
            return 100
        }

        /**
         * Guards against repeat reporting: `markItemShown` fires `onBoxShow` only while this is
         * false, once per item instance.
         */
        var shown = false
            private set

        fun setShownInternal(shown: Boolean) {
            this.shown = shown
        }

        override fun bindView(itemView: View) {
            val iv = itemView.findViewById<ImageView>(ResourceIds2.Ids.iv_guard_lottery)
            // Levels 1, 2 and 3 get their own icons; any other level falls back to the level 3
            // icon.
            when (data.level) {
                1 -> iv.setImageResource(ResourceIds2.DrawableIds.icon_live_guard_governor_lottery)
                2 -> iv.setImageResource(ResourceIds2.DrawableIds.ic_live_guard_2)
                3 -> iv.setImageResource(ResourceIds2.DrawableIds.ic_live_guard_3)
                else -> iv.setImageResource(ResourceIds2.DrawableIds.ic_live_guard_3)
            }
            val guardCount = itemView.findViewById<TintTextView>(ResourceIds2.Ids.guard_count)
            setGuardCount(guardCount, data.count)
        }

        /**
         * A count of 1 or less hides the label; 2 to 999 shows the number; 1000 or more shows
         * "999+". Visibility changes at once, but the text is posted to the view's queue and set
         * later.
         */
        private fun setGuardCount(textView: TintTextView, count: Int) {
            if (count > 1) {
                val text = if (count > 999) "999+" else count.toString()
                textView.visibility = View.VISIBLE
                textView.post(Runnable { textView.text = text })
            } else {
                textView.visibility = View.GONE
            }
        }

        override fun getLayoutId(): Int {
            return ResourceIds2.Layouts.bili_app_operate_guard_lottery_item
        }

        /**
         * Disabled touch matters only when this item is first in a list passed to the local
         * `setBannerItems`, where it turns touch off for the whole strip.
         */
        init {
            isTouchDisabled = true
        }
    }

    /**
     * Holds an avatar list shown in a nested AvatarBannerV3; a click passes the guard of the
     * tapped avatar, or null if the item is not a GuardBannerItem.
     */
    class GuardAvatarItem(
        var avatarList: ArrayList<GuardBannerItem>,
        val callback: (NorraRiaRoomGuardBuyInfo.Guard?) -> Unit
    ) : BaseBannerItem() {
        var shown = false
            private set

        fun setShownInternal(shown: Boolean) {
            this.shown = shown
        }

        override fun getItemType(): Int {
            return 200
        }

        override fun bindView(itemView: View) {
            // With an empty list, nothing is rebound and the view keeps whatever it showed before.
            if (avatarList.isNotEmpty()) {
                itemView.findViewById<AvatarBannerV3>(ResourceIds2.Ids.avatar_box_banner).run {
                    this.setTouchEnable(false)
                    this.setCanScroll(false)
                    this.setBannerItems(avatarList)
                    this.setOnBannerClickListener(object : AvatarBannerV3.OnBannerClickListener {
                        override fun onClick(item: AvatarBannerV3.BannerItem2) {
                            callback.invoke((item as? GuardBannerItem)?.guard)
                        }
                    })
                    // The nested carousel scrolls automatically only when there are at least two
                    // avatars, starting after a delay of 5000.
                    if (avatarList.size > 1) {
                        this.startAutoScrollDelayed(5000)
                    } else {
                        this.stopAutoScroll()
                    }
                }
            }
        }

        override fun getLayoutId(): Int {
            return ResourceIds2.Layouts.bili_app_live_operate_guard_avatar
        }
    }

    class SilverBoxItem(var statusText: String) : BaseBannerItem() {
        override fun getItemType(): Int {
            return 300
        }

        /**
         * Unlike the other items, this flag can be written from outside; `markItemShown` sets it
         * directly.
         */
        var shown = false

        /**
         * The status text is read again on every bind, so a text change from `setSilverBox`
         * appears only after the items are set again.
         */
        override fun bindView(itemView: View) {
            itemView.findViewById<LiveRoomLiveBoxView>(ResourceIds2.Ids.silver_box).showSilverBox()
            itemView.findViewById<LiveRoomLiveBoxView>(ResourceIds2.Ids.silver_box).setStatusText(statusText)
        }

        override fun getLayoutId(): Int {
            return ResourceIds2.Layouts.bili_app_live_silver_box
        }
    }

    fun markItemShown(item: BannerEntry) {
        if (item is GuardLotteryItem) {
            if (!item.shown) {
                item.setShownInternal(true)
                callback?.onBoxShow("room_shiplottery_show")
            }
        } else if (item is SilverBoxItem) {
            if (!item.shown) {
                item.shown = true
                callback?.onBoxShow("freebox_show")
            }
            // This runs on every show of the silver box, not only the first. Posting it delays the
            // re-render until after the current slide callback has returned.
            if (pendingRefresh) {
                pendingRefresh = false
                post { bannersProviders?.let { setBannerItems(it) } }
            }
        } else if (item is GuardAvatarItem) {
            if (!item.shown) {
                item.setShownInternal(true)
                callback?.onBoxShow("room_shipportrait_show", item.avatarList.size)
            }
        }
    }

    /**
     * The loop acts as an "if non-empty" check: an existing item gets the new data and the method
     * returns. As a result, this method never puts more than one item in the list.
     */
    fun setGuardLottery(data: LevelCount) {
        // guardLotteryList goes to the base List overload, without the touch and empty handling
        for (item in guardLotteryList) {
            item.data = data
            setBannerItems(guardLotteryList)
            return
        }
        guardLotteryList.add(GuardLotteryItem(data))
        setBannerItems(guardLotteryList)
    }

    /**
     * Drops the lottery and brings back the sorted `banners`. After layout, if exactly two items
     * are shown and the view is not at position 0, it calls `scrollToNext` once.
     */
    fun resetBanners() {
        guardLotteryList.clear()
        Collections.sort(banners, comparable)
        bannersProviders.apply {
            setBannerItems(this)
            post {
                if (bannersProviders.size == 2) {
                    if (currentPosition != 0)
                        scrollToNext()
                }
            }
        }
    }

    /**
     * Touch follows the first item, so a lottery item in front disables it. An empty list notifies
     * the host before it is passed on to the base class.
     */
    fun setBannerItems(banners: ArrayList<BaseBannerItem>) {
        if (banners.isNotEmpty()) {
            setTouchEnable(!banners[0].isTouchDisabled)
        } else {
            callback?.onBannersEmpty()
        }
        super.setBannerItems(banners)
        // The item at position 0 is reported here, in addition to the reports from `onSlide`.
        if (banners.size > 0)
            if (currentPosition == 0)
                markItemShown(currentItem)
    }

    /**
     * Replaces the avatar list of the existing avatar item, or adds a new one. The strip is
     * redrawn only when no lottery is showing.
     */
    fun setGuardAvatar(avatarList: ArrayList<GuardBannerItem>) {
        for (banner in banners) {
            if (banner is GuardAvatarItem) {
                banner.avatarList = avatarList
                if (guardLotteryList.isEmpty()) {
                    Collections.sort(banners, comparable)
                    setBannerItems(banners)
                }
                return
            }
        }
        banners.add(GuardAvatarItem(avatarList) {
            callback?.onGuardAvatarClick(it)
        })
        if (guardLotteryList.isEmpty()) {
            Collections.sort(banners, comparable)
            setBannerItems(banners)
        }
    }

    /**
     * Removes the first avatar whose guard uid matches, skipping avatars that have no guard. It
     * returns right after the removal, so the loop stops iterating over the changed list. If the
     * last avatar is removed, the whole avatar item goes too. When nothing matches, nothing is
     * redrawn.
     */
    fun removeGuardAvatarByUid(uid: Long) {
        findBannerByType(200)?.apply {
            if (this is GuardAvatarItem) {
                for (item in avatarList) {
                    item.guard?.let { guard ->
                        if (guard.uid == uid) {
                            avatarList.remove(item)
                            if (avatarList.isEmpty()) {
                                banners.remove(this@apply)
                            }
                            if (guardLotteryList.isEmpty()) {
                                setBannerItems(banners)
                            }
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * Linear scan that returns the first item of the given type, or null if none exists.
     */
    private fun findBannerByType(itemType: Int): BaseBannerItem? {
        banners.forEach {
            if (it.itemType == itemType) {
                return it
            }
        }
        return null
    }

    fun addGuardAvatar(data: NorraRiaRoomGuardBuyInfo.Guard) {
        findBannerByType(200)?.apply {
            if (this is GuardAvatarItem) {
                for (item in this.avatarList) {
                    // A uid that is already present ends the call early, without a redraw.
                    if (item.guard != null && item.guard!!.uid == data.uid) {
                        return
                    }
                }
                // Appending to an existing item does not re-sort, because the item's position in
                // `banners` does not change.
                this.avatarList.add(GuardBannerItem(data))
            }
        } ?: let {
            banners.add(GuardAvatarItem(ArrayList<GuardBannerItem>().apply { add(GuardBannerItem(data)) }) {
                callback?.onGuardAvatarClick(it)
            })
            Collections.sort(banners, comparable)
        }
        if (guardLotteryList.isEmpty()) {
            setBannerItems(banners)
        }
    }

    /**
     * For an existing silver box, only the text changes: the strip is redrawn now if the box is on
     * screen, and otherwise later through `pendingRefresh`. The flip interval is then left alone.
     */
    fun setSilverBox(text: String) {
        findBannerByType(300)?.let {
            if (it is SilverBoxItem) {
                it.statusText = text
                if (currentItem is SilverBoxItem) setBannerItems(banners) else pendingRefresh = true
                return
            }
        }
        banners.add(SilverBoxItem(text))
        Collections.sort(banners, comparable)
        if (guardLotteryList.isEmpty()) {
            setBannerItems(banners)
        }
        // An interval of 0 means 11000; any other value is taken as seconds, so 5 gives 5000.
        setBannerFlipInterval(
                if (AttentionConfigState.guardFlipingInterval == 0)
                    11 * 1000
                else
                    AttentionConfigState.guardFlipingInterval * 1000)
    }

    fun removeSilverBox() {
        findBannerByType(300)?.let {
            banners.remove(it)
        }
        // This redraw happens even when no silver box was found.
        if (guardLotteryList.isEmpty()) {
            setBannerItems(banners)
        }
    }

    init {
        setTouchEnable(true)
        setIsIntercept(true)
        setIndicatorVisible(false)
        setBannerFlipInterval(
                if (AttentionConfigState.guardFlipingInterval == 0)
                    11 * 1000
                else
                    AttentionConfigState.guardFlipingInterval * 1000)
        // Only the lottery and silver box are handled here; avatar clicks come through the nested
        // listener in GuardAvatarItem.
        setOnBannerClickListener(object : BaseBannerView.OnBannerClickListener {
            override fun onClick(item: BannerEntry, position: Int) {
                if (item is GuardLotteryItem) {
                    callback?.onGuardLotteryClick()
                } else if (item is SilverBoxItem) {
                    callback?.onSilverBoxClick()
                }
            }
        })
        setOnBannerSlideListener(object : BaseBannerView.OnBannerSlideListener {
            override fun onSlide(item: BannerEntry, position: Int) {
                markItemShown(item)
            }
        })
    }
}
