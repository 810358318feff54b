/*
 * Feeds a fixed list of menu items into a RecyclerView. Each row's holder class is chosen from the
 * item's viewType code, and the shared click listener goes to the holders built with it.
 */
package com.bilibili.app.comm.list.widget.menu

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

class BaseListMenuItemAdapter(dataList:List<BaseListMenuItem>,private val itemClickListener: OnMenuItemClickListener) : RecyclerView.Adapter<BaseListMenuItemHolder<BaseListMenuItem>>() {
    private val items=dataList

    override fun onBindViewHolder(holder: BaseListMenuItemHolder<BaseListMenuItem>, position: Int) {

        items.getOrNull(position)?.let { holder.bindItem(it) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseListMenuItemHolder<BaseListMenuItem> {
        // Codes 1, 2 and 3 map to holder classes. IconTextMenuItem declares 3, so it gets an
        // IconTextMenuItemHolder.
        return when(viewType){
            1-> {
                TitleOnlyViewHolder.create(parent)
            }
            2-> {
                TextOnlyViewHolder.create(parent,itemClickListener)
            }
            3-> {
                IconTextMenuItemHolder.create(parent,itemClickListener)
            }
            else->{
                throw java.lang.IllegalStateException("Holder cannot be null!")
            }
        } as BaseListMenuItemHolder<BaseListMenuItem>
    }
    override fun getItemCount()= items.size

    /**
     * A position past the end yields -1, which onCreateViewHolder treats like any other unknown
     * code, by throwing.
     */
    override fun getItemViewType(position: Int)=items.getOrNull(position)?.viewType?:-1

}
