/*
 * Shows the loading row by inflating the loading layout. Binding changes nothing, so the row looks
 * exactly as that layout defines it.
 */
package com.bilibili.norraria.skadapter

import android.view.View
import android.view.ViewGroup

class LoadingViewHolder(itemView: View) : ItemViewHolder<LoadingItem>(itemView) {
    override fun bindItem(item: LoadingItem) {
        bindLoading(item)
    }

    fun bindLoading(item: LoadingItem) {

    }

    class Creator : ItemDelegate<LoadingItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LoadingItem> {
            return LoadingViewHolder(
                parent.inflate2(R.layout.bili_live_default_loading)
            )
        }
    }

}
