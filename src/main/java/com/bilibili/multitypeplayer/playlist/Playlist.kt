/*
 * A generic playlist contract with list editing by index and range, lookup by id or item, and a
 * current item with a play mode. Changes to the current item, to the item list, and to individual
 * items are exposed as separate rx Observables.
 */
package com.bilibili.multitypeplayer.playlist

import rx.Observable

/**
 * 合集数据抽象，定义播控相关能力，规范播放列表的操作
 */

interface Playlist<T> {
  fun release()
  fun getCurrent(): T?
  fun next()
  fun size(): Int
  fun indexOfId(
    id: Long
  ): Int

  fun indexOf(
    item: T
  ): Int

  fun move(
    from: Int,
    to: Int
  )

  fun insertAll(
    index: Int,
    items: List<T>
  )

  fun setItems(list: List<T>)

  fun setItemsRange(
    list: List<T>,
    index: Int,
    size: Int
  )

  fun removeRange(
    index: Int,
    size: Int
  )

  fun getItems(): List<T>

  fun getPlayMode(): PlayMode

  fun getPosition(): Int
  fun observeCurrent(): Observable<T>
  fun observeItemList(): Observable<List<T>>
  fun observeChanges(): Observable<T>
}
