/*
 * Base view holder that reaches the host through its adapter and gives null when the adapter or
 * the host is gone.
 */
package com.bilibili.search.converge

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class ConvergeViewHolder(itemView: View, private val adapter: ConvergeAdapter<*>?) : RecyclerView.ViewHolder(itemView) {
    protected fun getFragment(): ConvergeHost? = adapter?.fragment?.get()
}
