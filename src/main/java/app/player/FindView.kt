package app.player

import android.support.annotation.IdRes
import android.support.v7.widget.RecyclerView
import android.view.View

/** The view with the given id in a list row. */
@Suppress("UNCHECKED_CAST")
fun <V : View> findView(holder: RecyclerView.ViewHolder, @IdRes id: Int): V = holder.itemView.findViewById<View>(id) as V
