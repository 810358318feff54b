/*
 * Wraps a mutable list of adapter items. Reads check bounds and return null or -1 instead of
 * throwing. The add and remove methods return a success flag or a removed count so callers know
 * what changed. swap and set pass indices straight to the list and throw when an index is out of
 * range.
 */
package com.bilibili.norraria.skadapter

import java.util.Collections
import kotlin.math.min

class ItemList<T : Any> {
    private val items = mutableListOf<T>()

    val size: Int
        get() = items.size

    fun getItem(index: Int): T? {
        return if (index in items.indices) items[index] else null
    }

    @Suppress("UNCHECKED_CAST")
    fun <D : Any> filterByType(clz: Class<D>): List<D> {
        // isAssignableFrom is checked against each item's runtime class, so subclasses of clz
        // match too.
        return items.filter { clz.isAssignableFrom(it.javaClass) } as List<D>
    }

    fun indexOf(item: T): Int = items.indexOf(item)

    fun indexOfClass(clazz: Class<out T>): Int {
        items.forEachIndexed { i, item ->
            if (item::class.java == clazz) {
                return i
            }
        }
        return -1
    }

    //<editor-fold desc="MUTABLE">

    fun swap(from: Int, to: Int) {
        Collections.swap(items, from, to)
    }

    operator fun set(index: Int, item: T) {
        items[index] = item
    }

    fun replaceAll(list: List<out T>?) {
        items.clear()
        if (list != null) items.addAll(list)
    }

    fun add(item: T) {
        items.add(item)
    }

    fun addAll(items: List<out T>) {
        this.items.addAll(items)
    }

    fun clear() {
        items.clear()
    }

    fun addAllAt(items: List<out T>, index: Int): Boolean {
        // index may equal size, which appends at the end.
        return if (index in 0..size) {
            this.items.addAll(index, items)
        } else {
            false
        }
    }

    fun removeAt(index: Int): Boolean {
        return if (index in items.indices) {
            items.removeAt(index)
            true
        } else {
            false
        }
    }

    fun removeRange(start: Int, count: Int): Int {
        var removedNum = 0
        // A start outside the list removes nothing and returns 0.
        if (start in items.indices) {
            // The count is clamped to the items that remain: with 5 items, removeRange(3, 10)
            // removes 2 and returns 2. Each removal at start shifts the next item into that slot.
            removedNum = min(count, items.size - start)
            for (i in 0 until removedNum) {
                items.removeAt(start)
            }
        }

        return removedNum
    }

    //</editor-fold>
}
