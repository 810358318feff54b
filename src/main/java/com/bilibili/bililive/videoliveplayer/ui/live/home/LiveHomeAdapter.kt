/*
 * Turns a NorraRiaHomePage into one flat list of adapter items. It drops modules that have nothing
 * to show and wraps room cards into card items. setHomePage rebuilds the whole list and then
 * stamps the attention header with the number of attention cards shown. Room modules of type 6 or
 * 7 show one page of a RoomPage. loadMoreRooms and refreshRooms insert a further page right after
 * the ModuleRoomsItem, so that item must be in the list. Other methods find items by type and
 * reach their view holders through the RecyclerView.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home

import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import app.player.LiveLog
import app.player.ResourceIds6
import app.player.ToastHelper
import com.bilibili.base.BiliContext
import com.bilibili.norraria.skadapter.StatusViewAdapter
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import app.player.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.BannerViewHolder
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveActivityCardViewFlipper

/**
 * Builds the live home list from the modules of a NorraRiaHomePage. roomPage holds the paging
 * state of the paged room module and is null until one has been built.
 */
class LiveHomeAdapter : StatusViewAdapter(), LogTagProvider {
    private var roomPage: RoomPage<out ItemBase>? = null

    override fun getLogTag(): String = "LiveHomeAdapter"

    /**
     * Replaces the list with seven items built from empty beans, in this order: a banner, an
     * entrances module, two attention cards, a rooms item and two room cards.
     */
    fun buildModules() {
        val count = 2
        val items = ArrayList<Any>()
        items += NorraRiaHomePage.ModuleBanner()
        items += NorraRiaHomePage.ModuleEntrancesV2()
        for (i in 0 until count) {
            val item = AttentionCardItem(NorraRiaHomePage.Card())
            items += item
        }
        items += ModuleRoomsItem(NorraRiaHomePage.ModuleRooms())
        for (i in 0 until count) {
            items += LiveHomeCardItem(NorraRiaHomePage.Card())
        }
        setItems(items)
    }

    /**
     * Does nothing when the item is not in the list.
     */
    fun removeRoomsInfo(info: ModuleRoomsItem) {
        val index = indexOf(info)
        if (index >= 0) removeItem(index)
    }

    /**
     * Updates the activity card in place without rebinding. The new card reaches the view only if
     * a ModuleActivityV2 item exists, its holder is laid out right now, and its item view is a
     * LiveActivityCardViewFlipper. In every other case the call does nothing. position is the
     * card's slot inside the flipper, not an adapter position.
     */
    fun updateActivityCard(recyclerView: RecyclerView?, position: Int, card: NorraRiaHomePage.Card) {
        val key = NorraRiaHomePage.ModuleActivityV2::class.java
        val index = indexOfType(key)

        LiveLog.logInfo(getLogTag()) { "index = $position, info = ${card.activityAid}, adapterPosition = $index" }
        if (index >= 0) {
            val holder = recyclerView?.findViewHolderForAdapterPosition(index)
            val view = holder?.itemView as? LiveActivityCardViewFlipper
            view?.updateHomeCard(position, card)
        }
    }

    /**
     * Returns null when recyclerView is null, when the banner's holder is not laid out, or when
     * that holder is not a BannerViewHolder.
     */
    fun findBannerHolder(recyclerView: RecyclerView?): BannerViewHolder? {
        return recyclerView?.run {
            val key = NorraRiaHomePage.ModuleBanner::class.java
            val index = indexOfType(key)
            val holder = findViewHolderForAdapterPosition(index)
            holder as? BannerViewHolder?
        }
    }

    /**
     * Reloads the paged rooms with fresh cards and keeps the page number. The new RoomPage takes
     * the old page size and interval and starts at the old current page, so appendRoomPage
     * advances it by one and inserts that page. The tianMa flag and roomPage change only if the
     * insert succeeds. Nothing happens when no paged module has been built or the module has no
     * card list.
     */
    fun refreshRooms(oldInfo: ModuleRoomsItem, rooms: NorraRiaHomePage.ModuleRooms) {
        val page = roomPage ?: return
        val items = wrapRoomCards(rooms.moduleInfo, rooms.cardList) ?: return
        val newPage = RoomPage(
            page.pageSize(), page.interval(), items, 4
        )
        newPage.setCurrentPage(page.currentPage())
        // A page size smaller than before counts as no more rooms: the toast is shown and the old
        // page is kept.
        if (newPage.pageSize() < page.pageSize()) {
            ToastHelper.showShort(BiliContext.application(), ResourceIds6.string.live_home_no_more_rooms_tips)
        } else {
            if (appendRoomPage(newPage)) {
                oldInfo.setTianMa(rooms.tianMa == 1)
                roomPage = newPage
            }
        }
    }

    /**
     * When no RoomPage exists, only the tianMa flag decides. Otherwise a next page or the tianMa
     * flag is enough.
     */
    fun hasMoreRooms(info: ModuleRoomsItem) = roomPage?.run {
        hasNextPage() || info.isTianMa()
    } ?: info.isTianMa()

    /**
     * With one page there is nothing new to show, so only the toast appears. Otherwise the same
     * RoomPage advances and its items go in just below the rooms item, above any pages inserted
     * before.
     */
    fun loadMoreRooms() {
        val page = roomPage ?: return
        if (page.pageCount() == 1) {
            ToastHelper.showShort(BiliContext.application(), ResourceIds6.string.live_home_no_more_rooms_tips)
        } else {
            appendRoomPage(page)
        }
    }

    /** Runs the action once the list has taken its items: after the current layout pass. */
    fun afterLoaded(action: () -> Unit) {
        // Creates a new Handler on each call. The action runs on the main thread after whatever is
        // already queued there.
        Handler(Looper.getMainLooper()).post(action)
    }

    fun setHomePage(data: NorraRiaHomePage) {
        // updateAttentionCount counts the items now in the adapter, so it must run after setItems.
        setItems(buildItems(data))
        updateAttentionCount()
    }

    private fun appendRoomPage(page: RoomPage<out ItemBase>): Boolean {
        // When no rooms item exists, the -1 lookup becomes 0. The page is then neither advanced
        // nor inserted, and false tells the caller to leave its state alone.
        val index = indexOfType(ModuleRoomsItem::class.java) + 1
        return if (index > 0) {
            page.setCurrentPage(page.currentPage() + 1)
            insertItems(index, page.currentItems())
            true
        } else false
    }

    /**
     * Walks the modules in sortedModuleList order, and each module kind has its own rule for
     * whether it is added. Kinds not matched below are dropped. A LiveHomeItem always closes the
     * list, so the result is never empty.
     */
    private fun buildItems(page: NorraRiaHomePage): List<Any> {
        val list = ArrayList<Any>()
        for (item in page.sortedModuleList) {
            when (item) {
                is NorraRiaHomePage.ModuleAttentions -> {
                    addAttentionModule(item, list)
                }
                is NorraRiaHomePage.ModuleGuardTip -> {
                    // A guard tip is added only when it carries dynamicInfo.
                    item.dynamicInfo?.let { list += item }
                }
                is NorraRiaHomePage.ModuleBanner,
                is NorraRiaHomePage.ModuleEntrancesV2,
                is NorraRiaHomePage.ModuleActivityV2,
                is NorraRiaHomePage.ModuleHourRank -> {
                    // These four kinds each become a single item, and only when their card list is
                    // non-empty.
                    val cardList = item.cardList
                    if (!cardList.isNullOrEmpty()) list += item
                }
                is NorraRiaHomePage.ModuleRooms -> {
                    // Types 6 and 7 become a rotating paged block. Any other type shows a fixed
                    // two or four cards.
                    when (item.moduleInfo.type) {
                        6, 7 -> {
                            addPagedRooms(list, item, page)
                        }
                        else -> addRoomsModule(list, item)
                    }

                }
                is NorraRiaHomePage.ModuleActivity -> {
                    // Only the first card's activities are used, one item each. Each item is
                    // tagged with the module info and given a 1-based reportPosition; for example,
                    // three activities get 1, 2 and 3.
                    item.cardList?.firstOrNull()?.sortedActivityList?.forEachIndexed { index, data ->
                        with(data) {
                            reportPosition = index + 1
                            injectModule(item.moduleInfo)
                            list += this
                        }
                    }
                }
            }
        }
        list += LiveHomeItem()
        return list
    }

    /**
     * Adds a header and then the first two or four cards. Adds nothing when the card list is null
     * or has fewer than two cards.
     */
    private fun addRoomsModule(list: MutableList<Any>, rooms: NorraRiaHomePage.ModuleRooms) {
        rooms.cardList?.let { cardList ->
            val count = countVisibleCards(cardList)
            if (count > 0) {
                list += ModuleRoomsHeader(rooms)
                wrapRoomCards(
                    rooms.moduleInfo, cardList.subList(0, count)
                )?.let(list::addAll)
            }
        }
    }

    /**
     * Keeps the grid even: 0 or 1 card gives 0, 2 or 3 give 2, and 4 or more give 4.
     */
    private fun countVisibleCards(list: List<NorraRiaHomePage.Card>): Int {
        return if (list.size < 4) {
            if (list.size >= 2) 2 else 0
        } else 4
    }

    /**
     * Only showType 1 selects the V2 layout. A null dynamicInfo or any other value falls back to
     * per-card items.
     */
    private fun addAttentionModule(attentions: NorraRiaHomePage.ModuleAttentions, list: MutableList<Any>) {
        val info = attentions.dynamicInfo
        if (info != null && info.showType == 1) {
            LiveLog.logDebug(getLogTag()) { "insert ab test attention module" }
            addAttentionModuleV2(attentions, list)
        } else {
            LiveLog.logDebug(getLogTag()) { "insert old strategy attention module" }
            addAttentionCards(attentions, list)
        }
    }

    /**
     * The header is added only if attentionCount is above 0 or lastLiveTime is not blank.
     * pageIndex stays 1 without dynamicInfo. One card becomes a SingleCardItem. Otherwise the
     * first 2 or 4 cards become AttentionCardItems numbered from 1; for example, 3 cards give
     * positions 1 and 2.
     */
    private fun addAttentionCards(attentions: NorraRiaHomePage.ModuleAttentions, list: MutableList<Any>) {
        var pageIndex = 1
        attentions.dynamicInfo?.let { info ->
            pageIndex = info.attentionPage
            if (info.attentionCount > 0 || info.lastLiveTime.isNotBlank()) list += attentions
        }
        attentions.cardList?.let { cardList ->
            if (cardList.size == 1) {
                list += SingleCardItem(cardList[0]).apply { injectModule(attentions.moduleInfo) }
            } else {
                val count = countVisibleCards(cardList)
                if (count > 0) {
                    cardList.subList(0, count).mapIndexed { i, card ->
                        AttentionCardItem(card).apply {
                            this.pageIndex = pageIndex
                            this.reportPosition = i + 1
                            injectModule(attentions.moduleInfo)
                        }
                    }.let(list::addAll)
                }
            }
        }

    }

    private fun addAttentionModuleV2(attentions: NorraRiaHomePage.ModuleAttentions, list: MutableList<Any>) {
        attentions.dynamicInfo?.let { info ->
            if (info.attentionCount > 0 || info.lastLiveTime.isNotBlank()) list += attentions
        }
        attentions.cardList?.run {
            // This return leaves addAttentionModuleV2 itself, not just run. An empty list adds no
            // card item.
            if (isEmpty()) return
            if (size == 1) {
                list += SingleCardItem(first()).apply { injectModule(attentions.moduleInfo) }
            } else if (size == 2) {
                list += AttentionItem(attentions)
            } else {
                list += AttentionListItem(attentions)
            }
        }
    }

    /**
     * Joins the room ids of AttentionCardItems and then SingleCardItems with commas, for example
     * rooms 11 and 12 give "11,12". With none, it returns an empty string. Items made by the V2
     * layout are not included.
     */
    fun getAttentionIds(): String {
        val builder = StringBuilder()
        getItemsOfType(AttentionCardItem::class.java).forEach {
            builder.append(it.card.roomId).append(",")
        }
        getItemsOfType(SingleCardItem::class.java).forEach {
            builder.append(it.card.roomId).append(",")
        }
        // Drops the trailing comma left by the loop.
        if (builder.isNotBlank()) builder.deleteCharAt(builder.lastIndex)
        return builder.toString()
    }

    /**
     * Sets displayCardCount on the attention header to the number of SingleCardItems plus
     * AttentionCardItems. With an AttentionItem or AttentionListItem this count is 0.
     */
    private fun updateAttentionCount() {
        val index = indexOfType(NorraRiaHomePage.ModuleAttentions::class.java)
        if (index >= 0) {
            val displayCardCount = getItemsOfType(SingleCardItem::class.java).size +
                    getItemsOfType(AttentionCardItem::class.java).size
            (getItem(index) as? NorraRiaHomePage.ModuleAttentions)?.displayCardCount = displayCardCount
        }
    }

    /**
     * Rotates the shown page across rebuilds. The first build shows page 1. After that the next
     * page is currentPage % min(pageCount, 4) + 1: page 2 of 5 gives 3, and page 4 gives 1. The
     * rooms item, that page's items and a ModuleMoreItem are added, and roomPage is replaced, only
     * when the page has items.
     */
    private fun addPagedRooms(list: MutableList<Any>, rooms: NorraRiaHomePage.ModuleRooms, page: NorraRiaHomePage) {
        val pageNo = roomPage?.run {
            currentPage() % Math.min(pageCount(), 4) + 1
        } ?: 1
        val items = wrapRoomCards(rooms.moduleInfo, rooms.cardList) ?: return
        if (items.isNotEmpty()) {
            val nextPage = RoomPage(6, page.interval, items, 4).also { it.setCurrentPage(pageNo) }
            val nextItems = nextPage.currentItems()
            if (nextItems.isNotEmpty()) {
                list += ModuleRoomsItem(rooms).apply {
                    // The tianMa flag comes from the page, not from the module.
                    setTianMa(page.tianMa == 1)
                }
                list.addAll(nextItems)
                roomPage = nextPage
                list += ModuleMoreItem(rooms.moduleInfo, rooms.moduleInfo.count)
            }
        }
    }

    /**
     * Returns null for a null list. Otherwise each card, in order, becomes a SquareCardItem when
     * the module uses square cards, or else a LiveHomeCardItem, and each is tagged with the module
     * info.
     */
    private fun wrapRoomCards(info: NorraRiaHomePage.ModuleInfo, list: List<NorraRiaHomePage.Card>?): List<ItemBase>? {
        return list?.mapTo(ArrayList(list.size)) { card ->
            when {
                info.isSquareCard -> SquareCardItem(card)
                else -> LiveHomeCardItem(card)
            }.apply {
                injectModule(info)
            }
        }
    }

    companion object {

    }
}
