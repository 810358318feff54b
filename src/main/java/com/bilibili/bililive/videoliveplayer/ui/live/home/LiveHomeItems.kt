package com.bilibili.bililive.videoliveplayer.ui.live.home

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage

/** A card row of the live home list: the card and the module it came from. */
open class ItemBase(val card: NorraRiaHomePage.Card) {
    var moduleInfo: NorraRiaHomePage.ModuleInfo? = null
        private set
    /** 1-based place of the row in its module, for the reports. */
    var reportPosition = 0
    /** Whether the row's show was reported. */
    var hasReport = false
    /** 1 once its inline preview played and hid, 0 else. */
    var playState = 0

    val moduleId: Int
        get() = moduleInfo?.id ?: 0

    val moduleType: Int
        get() = moduleInfo?.type ?: 0

    fun injectModule(info: NorraRiaHomePage.ModuleInfo) {
        moduleInfo = info
    }
}

/** A followed anchor's room card (two a row); pageIndex is the attention page it came from. */
class AttentionCardItem(card: NorraRiaHomePage.Card) : ItemBase(card) {
    var pageIndex = 1
}

/** The only card of the attention module, shown full width. */
class SingleCardItem(card: NorraRiaHomePage.Card) : ItemBase(card)

/** A room card of a square-card module. */
class SquareCardItem(card: NorraRiaHomePage.Card) : ItemBase(card)

/** The attention module's two cards in one row. */
class AttentionItem(val data: NorraRiaHomePage.ModuleAttentions) {
    var hasReport = false
}

/** The attention module's cards as a row of avatars. */
class AttentionListItem(val attentions: NorraRiaHomePage.ModuleAttentions) {
    var hasReport = false
}

/** The title row of a room module that is not paged. */
class ModuleRoomsHeader(val moduleUnit: NorraRiaHomePage.ModuleUnit)

/** The "view more" row below a paged room module: its link and room count. */
class ModuleMoreItem(val module: NorraRiaHomePage.ModuleInfo, val count: Int)

/** The last row of the list, opening all live rooms. */
class LiveHomeItem

/**
 * A room module's rooms cut into pages of pageSize (at most maxPage pages of full size); the
 * current page is 1-based.
 */
class RoomPage<T : ItemBase>(pageSize: Int, private val interval: Int, private val items: List<T>, maxPage: Int) {
    private val size = Math.min(pageSize, items.size)
    private val count = if (size == 0) 0 else Math.min(items.size / size, maxPage)
    private var current = 1

    fun pageSize() = size

    fun interval() = interval

    fun pageCount() = count

    fun currentPage() = current

    fun setCurrentPage(page: Int) {
        current = page
    }

    fun hasNextPage() = current < count

    /** The rooms of the current page; none past the last page. */
    fun currentItems(): List<T> =
        if (current < 1 || current > count) emptyList() else items.subList((current - 1) * size, current * size)
}
