/*
 * Plain, subclassable RecyclerView holder that only wraps its item view.
 */
package app.player

import android.support.v7.widget.RecyclerView
import android.view.View

open class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
