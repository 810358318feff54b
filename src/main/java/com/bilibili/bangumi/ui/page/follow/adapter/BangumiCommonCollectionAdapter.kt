/*
 * Builds the grouped rows of a followed-items list: at most one tip or notice row at the top, then
 * one row per followed entry. configureAdapter picks the groups from followData, notices and
 * pageType. createItemViewHolder turns each group's view-type number into a holder, and bindItem
 * gives each holder its part of followData. Edit mode and selection live in editMode, allSelected
 * and each item's isSelect flag. The clear methods drop the top group after setting tipEnabled to
 * false, so the next configureAdapter pass skips the top row once.
 */
package com.bilibili.bangumi.ui.page.follow.adapter

import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewSwitcher
import app.player.BangumiRouter
import app.player.BaseLoadingAdapter
import app.player.CallbackViewHolder
import app.player.ErrorReporter2
import app.player.GroupedAdapter
import app.player.InfoEyesReporter
import app.player.PgcClickEvent
import app.player.ResourceIds2
import app.player.TestBuildUtils
import com.bilibili.bangumi.data.common.AccountHelper
import com.bilibili.bangumi.data.common.PreferenceStore
import com.bilibili.bangumi.data.page.follow.entity.BangumiMineFollow.BangumiMineFollowNotice
import com.bilibili.bangumi.data.page.follow.entity.BangumiMineFollowV2
import com.bilibili.bangumi.data.page.follow.entity.ItemData
import com.bilibili.bangumi.ui.page.follow.FollowSecondaryListLoader
import com.bilibili.bangumi.ui.page.follow.FollowListener
import com.bilibili.bangumi.ui.widget.NoticeHolder as BaseNoticeHolder
import com.bilibili.bangumi.ui.widget.NavigatorListener
import com.bilibili.bangumi.ui.widget.NoticeAdapter

class BangumiCommonCollectionAdapter(private val fragment: Fragment,
                        private val collectionAction: FollowListener,
                        private val pageType: Int
): BaseLoadingAdapter(), NavigatorListener {

    /**
     * Set once to 1 when the fragment is a FollowSecondaryListLoader and to 2 otherwise; every
     * holder factory receives it.
     */
    private val layoutType: Int
    /**
     * A reused buffer that getSelectedItems refills, so callers get the same list instance, which
     * the next call overwrites.
     */
    private val selectedItems = mutableListOf<ItemData>()

    /**
     * Remembered so that items in a later appended page start with the current select-all state.
     */
    private var allSelected: Boolean = false
    private var followData: BangumiMineFollowV2? = null
    private var editMode = false
    /**
     * Turned off by clearWatchList and clearSeries to suppress the top row for one
     * configureAdapter pass; configureAdapter turns it back on at its end.
     */
    private var tipEnabled = true;
    private val notices = mutableListOf<BangumiMineFollowNotice>()

    init {
        layoutType = if (fragment is FollowSecondaryListLoader){
            1
        } else {
            2
        }
    }

    /**
     * One instance shared by every notice holder through setAdapter in bindItem.
     */
    private val noticeAdapter: NoticeHolder by lazy {
        NoticeHolder()
    }


    fun updateFollowData(newData: BangumiMineFollowV2?, append: Boolean){
        // New items are marked before the merge so they match select-all; for example, after
        // setAllSelected(true), a second page arrives already selected.
        newData?.followList?.forEach {
            it.isSelect = allSelected
        }
        // Appending adds onto the existing followList, while a non-append call replaces the whole
        // followData object.
        if (append) {
            if (newData != null) {
                followData?.followList?.addAll(newData.followList)
            }
        } else {
            followData = newData
        }
        refresh()
    }

    fun getFollowCount() = followData?.followList?.size
        ?: 0

    /**
     * Empties the lists in place and keeps the followData object, so a later append still has a
     * followList to add to.
     */
    fun clearAll() {
        this.notices.clear()
        this.followData?.watchList?.clear()
        this.followData?.series?.clear()
        this.followData?.followList?.clear()
        refresh()
        hideLoading()
    }

    fun setNotices(list: List<BangumiMineFollowNotice>?) {
        // On an early return, notices already held stay as they are.
        if (!shouldShowNotice() || list.isNullOrEmpty()) {
            return
        }
        // The entries are copied into this adapter's own list, so clearNotices never changes the
        // caller's list.
        notices.clear()
        list.forEach {
            notices.add(it)
        }
        noticeAdapter.setItems(notices)
    }


    override fun configureAdapter(builder: GroupedAdapter.GroupBuilder?) {
        if (tipEnabled) {
            // Only one top group is added, chosen by priority: series, then want, then watch list,
            // then notices. With both series and want present, only the series tip shows. Each
            // has* check and shouldShowNotice return false unless pageType is 2, so other page
            // types never get a top row.
            when {
                hasSeries() -> builder?.addGroup(1, 261)
                hasWant() -> builder?.addGroup(1, 259)
                hasWatchList() -> builder?.addGroup(1, 260)
                notices.isNotEmpty() -> builder?.addGroup(1, 258)
            }
        }
        val count = followData?.followList?.size ?: 0
        if (count > 0) {
            // All follow rows form one group of count items with view type 262.
            builder?.addGroup(count, 262)
        }
        tipEnabled = true
    }

    /**
     * The view-type numbers here must match those passed to addGroup in configureAdapter; any
     * other value throws.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): CallbackViewHolder {
        return when (viewType) {
            258 -> BaseNoticeHolder.create<BangumiMineFollowNotice>(parent, this, this)
            259 -> FollowTipHolder.FACTORY.create(parent, layoutType, this, fragment)
            262 -> FollowItemViewHolder.Factory.create(parent, layoutType, this, fragment)
            260 -> WatchedTipHolder.create(parent, layoutType, this, fragment)
            261 -> SeriesTipHolder.create(parent, layoutType, this, fragment)
            else -> throw IllegalStateException("viewType $viewType not match")
        }
    }

    override fun bindItem(holder: CallbackViewHolder?, position: Int, view: View?) {
        when(holder) {
            is BaseNoticeHolder<*> -> (holder as BaseNoticeHolder<BangumiMineFollowNotice>).setAdapter(noticeAdapter)
            is FollowItemViewHolder -> holder.bind(followData?.followList?.get(getPositionInGroup(position)),editMode)
            is FollowTipHolder -> holder.bind(followData?.want)
            is WatchedTipHolder -> holder.bind(followData?.watchList)
            is SeriesTipHolder -> holder.bind(followData?.series)
        }
    }

    override fun onItemClick(position: Int) {
        // Acts only while notices are present: it logs the close, stores the close time and
        // removes the notice row.
        if (notices.isNotEmpty() && position in 0 until itemCount) {
            InfoEyesReporter.send(PgcClickEvent("pgc_myanime", "vip_tip_close_click"))
            saveNoticeClosed()
            clearNotices()
        }
    }

    fun clearWatchList() {
        tipEnabled = false
        followData?.watchList?.clear()
        // Group 0 is where configureAdapter places the single top row.
        removeGroup(0)
        rebuild(false)
        notifyItemRemoved(0)
    }

    fun clearSeries() {
        tipEnabled = false
        followData?.series?.clear()
        removeGroup(0)
        rebuild(false)
        notifyItemRemoved(0)
    }

    fun clearNotices() {
        if (notices.isNotEmpty()) {
            notices.clear()
            removeGroup(0)
            rebuild(false)
            notifyItemRemoved(0)
        }
    }

    private fun saveNoticeClosed() {
        // Stored as "mid/timestamp", for example "42/1700000000000", and read back by
        // shouldShowNotice.
        val content = "${AccountHelper.getMid()}/${System.currentTimeMillis()}"
        PreferenceStore.put("key_notice_closed", content)
    }

    private fun shouldShowNotice(): Boolean {
        if (pageType == 2){
            val content = PreferenceStore.get("key_notice_closed", "")
            val split = content.split("/".toRegex())
            // dropLastWhile removes trailing empty pieces, so a value like "42/" leaves one
            // element and counts as broken.
            val spitedArray = split.dropLastWhile { it.isEmpty() }.toTypedArray()

            // For a stored "42/1000", a different account shows the notice at once. Account 42
            // sees it again only after more than NOTICE_EXPIRY_MS has passed since 1000.
            if (spitedArray.size == 2) {
                //others
                if ("${AccountHelper.getMid()}" != spitedArray[0]) {
                    return true
                } else {
                    //the same
                    val oldTime = try {
                        spitedArray[1].toLong()
                    } catch (e: NumberFormatException) {
                        ErrorReporter2.report(e)
                        // An unparsable time becomes 0, so the elapsed time is huge and the notice
                        // shows again.
                        0L
                    }
                    val duration = System.currentTimeMillis() - oldTime
                    return duration > NOTICE_EXPIRY_MS
                }

            } else {
                //empty or broken data
                return true
            }
        }else {
            return false
        }
    }

    private fun hasWatchList(): Boolean {
        if (pageType == 2) {
            return followData?.watchList?.isNotEmpty() ?: false
        }
        return false
    }

    private fun hasSeries(): Boolean {
        if (pageType == 2) {
            return followData?.series?.isNotEmpty() ?: false
        }
        return false
    }

    private fun hasWant(): Boolean {
        if (pageType == 2) {
            return followData?.want?.isNotEmpty() ?: false
        }
        return false
    }

    fun removeFollow(seasonId: Long?) {
        // A null seasonId matches nothing but still triggers refresh.
        followData?.let { data ->
            data.followList?.let { followList ->
                followList.find { seasonId != null && it.seasonId == seasonId }?.let {
                    followList.remove(it)
                }
                refresh()
            }
        }
        // Removing the last entry calls clearAll, which also drops notices and the tip lists.
        if (isFollowListEmpty()) {
            clearAll()
        }
    }

    fun isFollowListEmpty(): Boolean {
        return followData?.followList.isNullOrEmpty()
    }

    /****************************************************edit mode*******************************************************/

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        notifyDataSetChanged()
    }

    /**
     * Applies to every loaded item and stores the flag for items appended later.
     */
    fun setAllSelected(isSelectAll: Boolean) {
        followData?.followList?.forEach {
            it.isSelect = isSelectAll
        }
        allSelected = isSelectAll
        notifyDataSetChanged()
    }

    fun exitEditMode() {
        editMode = false
        // Also triggers the redraw through notifyDataSetChanged inside setAllSelected.
        setAllSelected(false)
    }

    fun dispatchCollectionAction(isCanceled: Boolean, seasonId: Long) {
        collectionAction.onFollowStateChanged(isCanceled, seasonId)
    }

    fun getSelectedItems(): List<ItemData> {
        selectedItems.clear()
        followData?.followList?.forEach {
            // An item is returned only when it is both selected and movable.
            if (it.isSelect && it.movable) {
                selectedItems.add(it)
            }
        }
        return selectedItems
    }

    class NoticeHolder : NoticeAdapter<BangumiMineFollowNotice>() {

        override fun bindView(itemView: View, item: BangumiMineFollowNotice?) {
            item?.apply {
                // The tip text opens link and the button opens buttonLink; each click is logged
                // first.
                itemView.findViewById<TextView>(ResourceIds2.Id.left_text).apply {
                    setText(tip)
                    setOnClickListener {
                        InfoEyesReporter.send(PgcClickEvent("pgc_myanime", "vip_tip_link_click", "", "", "", tip))
                        BangumiRouter.openUri(itemView.context, link)
                    }
                }
                itemView.findViewById<TextView>(ResourceIds2.Id.right_text).apply {
                    setText(buttonText)
                    setOnClickListener {
                        InfoEyesReporter.send(PgcClickEvent("pgc_myanime", "vip_tip_button_click"))
                        BangumiRouter.openUri(itemView.context, buttonLink)
                    }
                }
            }
        }

        override fun createView(parent: ViewSwitcher): View {
            return LayoutInflater.from(parent.context)
                    .inflate(ResourceIds2.LayoutIds.bangumi_item_follow_mine_notice, parent, false)
        }

    }

    companion object {

        /**
         * 72 * 60 * 60 * 1000 = 259,200,000 ms, which is three days; test builds use 30 seconds.
         */
        private val NOTICE_EXPIRY_MS = if (TestBuildUtils.isTestBuild()) 30000L else 72 * 60 * 60 * 1000L
    }
}
