/*
 * RecyclerView holder base that, once setListener runs, passes the adapter position of each item
 * click to the given listener.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class ClickableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    private var listener: ExpandedStateChecker? = null

    fun onBind() {}

    fun onRecycle() {}

    override fun onClick(v: View) {
        if (listener != null) {
            listener!!.isItemExpanded(adapterPosition)
        }
    }

    fun setListener(listener: ExpandedStateChecker) {
        this.listener = listener
        // Clicks on the item view do nothing until this call registers the holder as its click
        // listener.
        itemView.setOnClickListener(this)
    }
}
