/*
 * Binds a plain placeholder row by setting its item view height to the item's placeholder height,
 * and changes nothing else.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment
import android.support.v7.widget.RecyclerView

internal object PlaceholderHeightBinder: (RecyclerView.ViewHolder, AreaVideoListFragment.PlaceholderItem) -> Unit {
    override fun invoke(holder: RecyclerView.ViewHolder, item: AreaVideoListFragment.PlaceholderItem) {
        holder.itemView.layoutParams.height = item.placeholderHeight;
    }
}
