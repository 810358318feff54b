package app.player

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/** A list of items, each shown by the holder that newViewHolder makes for its view type. */
abstract class BaseItemAdapter3<VH : BaseViewHolder4<T>, T : Any> : RecyclerView.Adapter<VH>() {
    private var items: List<T>? = null

    /** Shows the given items; null shows none. */
    fun setItemList(items: List<T>?) {
        this.items = items
        notifyDataSetChanged()
    }

    abstract fun newViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder4<*>

    open fun bindItem(holder: VH, position: Int) {
        holder.data = items!![position]
        holder.bind()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = newViewHolder(parent, viewType) as VH

    override fun onBindViewHolder(holder: VH, position: Int) = bindItem(holder, position)

    override fun getItemCount(): Int = items?.size ?: 0
}
