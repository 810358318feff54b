package com.bilibili.multitypeplayer.playlist

import com.bilibili.multitypeplayer.api.MultitypeMedia
import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject

/**
 * The play page's playlist: its items, the one that plays and its page. Selecting an item
 * (setItemsRange, removeRange, next) always emits it as current, the same item again too, so that
 * the player starts it over; observeChanges tells of each selection with the page it left
 * (oldPage, 0 for another item).
 */
class DefaultPlaylist : Playlist<MultitypeMedia> {
    private val items = ArrayList<MultitypeMedia>()
    private var position = -1
    private val playMode = PlayMode.LIST_LOOP
    private val currentSubject = BehaviorSubject.create<MultitypeMedia>()
    private val listSubject = BehaviorSubject.create<List<MultitypeMedia>>()
    private val changeSubject = PublishSubject.create<MultitypeMedia>()

    override fun release() {
        items.clear()
        position = -1
        currentSubject.onCompleted()
        listSubject.onCompleted()
        changeSubject.onCompleted()
    }

    override fun getCurrent(): MultitypeMedia? = items.getOrNull(position)

    /** In list-loop mode the item after the last is the first. */
    override fun next() {
        if (items.isNotEmpty()) select((position + 1) % items.size, 1)
    }

    override fun size() = items.size

    override fun indexOfId(id: Long) = items.indexOfFirst { it.id == id }

    override fun indexOf(item: MultitypeMedia) = items.indexOf(item)

    override fun move(from: Int, to: Int) {
        val current = getCurrent()
        items.add(to, items.removeAt(from))
        position = items.indexOf(current)
        listSubject.onNext(getItems())
    }

    override fun insertAll(index: Int, items: List<MultitypeMedia>) {
        this.items.addAll(index, items)
        if (position >= index) position += items.size
        listSubject.onNext(getItems())
    }

    /** Keeps the playing item where the new list still holds it, else starts at the first. */
    override fun setItems(list: List<MultitypeMedia>) {
        val currentId = getCurrent()?.id
        items.clear()
        items.addAll(list)
        listSubject.onNext(getItems())
        val index = if (currentId == null) -1 else indexOfId(currentId)
        if (index >= 0) position = index else { position = -1; if (items.isNotEmpty()) select(0, 1) }
    }

    /** Sets the items and plays the one at index from its page at size (a page index from 0). */
    override fun setItemsRange(list: List<MultitypeMedia>, index: Int, size: Int) {
        items.clear()
        items.addAll(list)
        position = -1
        listSubject.onNext(getItems())
        if (index in items.indices) select(index, size + 1)
    }

    /** Plays the item at index from page size (from 1). */
    override fun removeRange(index: Int, size: Int) {
        if (index in items.indices) select(index, size)
    }

    override fun getItems(): List<MultitypeMedia> = ArrayList(items)

    override fun getPlayMode() = playMode

    override fun getPosition() = position

    override fun observeCurrent(): Observable<MultitypeMedia> = currentSubject.asObservable()

    override fun observeItemList(): Observable<List<MultitypeMedia>> = listSubject.asObservable()

    override fun observeChanges(): Observable<MultitypeMedia> = changeSubject.asObservable()

    private fun select(index: Int, page: Int) {
        val media = items[index]
        media.oldPage = if (index == position) media.currentPage else 0
        media.currentPage = page
        position = index
        changeSubject.onNext(media)
        currentSubject.onNext(media)
    }
}
