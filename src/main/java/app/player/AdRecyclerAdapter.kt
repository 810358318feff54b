/*
 * Declares hooks for ad items listed in a recycler: bind a panel to its RecyclerView and supply an
 * optional title.
 */
package app.player

import android.support.v7.widget.RecyclerView
import com.bilibili.adcommon.commercial.AdItem

abstract class AdRecyclerAdapter<T : AdItem>(list: List<T>?) : AdListHolder<T>(list) {

    abstract fun bindRecycler(panel: RecyclerPanel<T>, recyclerView: RecyclerView)

    abstract fun getTitle(): String?
}
