/*
 * Binds an empty placeholder row. It sets the row height from the item, then shows the image and
 * text only when the item is empty. A non-empty item leaves a blank spacer of that height, and the
 * item view must already have layout params.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import app.player.ResourceIds6
import com.bilibili.magicasakura.widgets.TintTextView

internal object EmptyPlaceholderBinder: (RecyclerView.ViewHolder, AreaVideoListFragment.EmptyPlaceholderItem) -> Unit {
    override fun invoke(holder: RecyclerView.ViewHolder, item: AreaVideoListFragment.EmptyPlaceholderItem) {

        holder.itemView.layoutParams.height = item.placeholderHeight;
        val img = holder.itemView.findViewById<ImageView>(ResourceIds6.Id.image)
        img.visibility = if(item.isEmpty) View.VISIBLE else View.GONE
        val text = holder.itemView.findViewById<TintTextView>(ResourceIds6.Id.text)
        text.visibility = if(item.isEmpty) View.VISIBLE else View.GONE
    }
}
