package app.player

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A list row that shows one item: its adapter hands it the item and the fragment that hosts the
 * list, then asks it to bind.
 */
abstract class BaseViewHolder4<T : Any>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var data: T
    var fragment: Fragment? = null

    abstract fun bind()
}
