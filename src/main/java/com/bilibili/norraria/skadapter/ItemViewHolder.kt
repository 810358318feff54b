/*
 * Wraps a RecyclerView row that remembers its bound item and an attached flag; MultiTypeAdapter
 * calls setItem on bind, markAttached or markDetached on window changes, and onRecycled on
 * recycling.
 */
package com.bilibili.norraria.skadapter

import android.support.annotation.CallSuper
import android.support.v7.widget.RecyclerView
import android.view.View

abstract class ItemViewHolder<T : Any>(view: View) : RecyclerView.ViewHolder(view) {

    private lateinit var item: T

    private var attached = false

    val isAttached
        get() = attached

    /**
     * Reading this before setItem has run throws, because item is lateinit.
     */
    val createFragment: T
        get() {
            return item
        }

    fun setItem(item: T) {
        this.item = item
        bindItem(item)
    }

    abstract fun bindItem(item: T)

    open fun onRecycled() {
    }

    @CallSuper
    open fun markAttached() {
        attached = true
    }

    @CallSuper
    open fun markDetached() {
        attached = false
    }
}
