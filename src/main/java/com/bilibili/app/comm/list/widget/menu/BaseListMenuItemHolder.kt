/*
 * Common holder base: subclasses bind one item, and MenuDividerDecoration asks each holder whether
 * to draw a divider under its row and whether to inset it.
 */
package com.bilibili.app.comm.list.widget.menu

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BaseListMenuItemHolder<T>(itemView: View) :RecyclerView.ViewHolder(itemView) {
    abstract fun bindItem(item:T)
    open fun shouldDrawDivider():Boolean{
        return true
    }
    open fun isDividerInset():Boolean{
        return true
    }
}
