/*
 * Builds a RecyclerView with a four-column grid and attaches a GiftItemAdapter made for the given
 * screen mode. It exposes that RecyclerView as view and passes list data to the adapter through
 * setData.
 */
package app.player

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode

class GiftListContainer(mContext: Context, currentScreenMode: PlayerScreenMode) {

    companion object

    lateinit var mRecyclerView: RecyclerView
    val view: View
        get() {
            return mRecyclerView
        }
    var adapter: GiftItemAdapter? = null
        private set

    init {
        mRecyclerView = RecyclerView(mContext)
        val gridLayoutManager = GridLayoutManager(mContext, 4)
        gridLayoutManager.setRecycleChildrenOnDetach(true)
        mRecyclerView.setLayoutManager(gridLayoutManager)
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        mRecyclerView.setVerticalScrollBarEnabled(false)
        // 创建并设置Adapter
        if (adapter == null) {
            adapter = GiftItemAdapter(currentScreenMode)
            mRecyclerView.setAdapter(adapter)
        }
    }

    /**
     * Casts the untyped list to List<Any>? without checking element types and hands it to the
     * adapter. A null list is passed on as null, and the call does nothing if adapter is null.
     */
    fun setData(list: List<*>?) {
        @Suppress("UNCHECKED_CAST")
        adapter?.setItems(list as List<Any>?)
    }
}
