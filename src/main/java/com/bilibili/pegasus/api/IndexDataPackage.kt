/*
 * Stores one or many items with a single-field fast path. While there is at most one item it sits
 * in data and items is null. Adding a second item moves both into the list and clears data.
 * Iteration, size and getItem read whichever form is active.
 */
package com.bilibili.pegasus.api

import com.alibaba.fastjson.JSONObject
import com.bilibili.pegasus.api.model.BasicIndexItem

/**
 * Holds the items parsed from one card given by the backend: a single item, or several
 * items (sub-cards) when one card contains more than one. See [DataProcessor].
 */
class IndexDataPackage @JvmOverloads constructor(val json: JSONObject, private var data: BasicIndexItem? = null) : Iterable<BasicIndexItem?> {

    /**
     * Non-null only after a second item has been added, and from then on data stays null.
     */
    private var items: ArrayList<BasicIndexItem?>? = null

    override fun iterator(): Iterator<BasicIndexItem?> {
        if (items != null) {
            return items!!.iterator()
        }
        // Yields data exactly once even when it is null, so an empty package iterates once and
        // returns null although size() is 0.
        return object : Iterator<BasicIndexItem?> {

            private var consumed = false
            override fun next(): BasicIndexItem? {
                consumed = true;
                return data
            }

            override fun hasNext() = !consumed
        }

    }

    /**
     * Adding null to an empty package leaves it empty. add(A) then add(B) gives items [A, B] with
     * data cleared.
     */
    fun add(item: BasicIndexItem?) {
        if (data == null && items == null) {
            data = item
        } else if (data == null && items != null) {
            items!!.add(item)
        } else {
            items = ArrayList()
            items!!.add(data)
            items!!.add(item)
            data = null
        }
    }

    /**
     * Same as add but inserts at the front, so prepend(B) on a package holding A gives [B, A].
     */
    fun prepend(item: BasicIndexItem?) {
        if (data == null && items == null) {
            data = item
        } else if (data == null) {
            items!!.add(0, item)
        } else {
            items = ArrayList()
            items!!.add(item)
            items!!.add(data)
            data = null
        }
    }

    fun size(): Int {
        return items?.size ?: if (data == null) 0 else 1
    }

    /**
     * Without a list, getItem(0) returns data and any other index returns null; with a list, an
     * out-of-range index throws.
     */
    fun getItem(index: Int): BasicIndexItem? {
        return if (items == null && index == 0) {
            data
        } else {
            items?.get(index)
        }
    }

    /**
     * Only json and data are compared, and data is null in list form, so list contents play no
     * part in equality or hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) true
        else {
            (other is IndexDataPackage) && json == other.json && data == other.data
        }
    }

    override fun hashCode(): Int {
        return 31 * json.hashCode() + data.hashCode()
    }

    override fun toString(): String {
        return "IndexDataPackage(json=$json, data=$data)"
    }
}
