/*
 * Base class for list rows whose item view is a virtual-view container. bindData hands the row's
 * JSON to the container's virtual view and attaches click and long-click listeners. These
 * listeners forward to the abstract onItemClick and onItemLongClick, and their boolean result goes
 * back to the virtual view.
 */
package app.player

import com.mall.ui.base.BaseViewHolder

import android.view.View
import com.alibaba.fastjson.JSONObject

/**
 *  承载虚拟视图的 ViewHolder
 */
abstract class VirtualViewHolder(itemView: View) : BaseViewHolder(itemView) {
    var virtualView: VirtualView? = null
        private set
    private var data: JSONObject? = null

    abstract fun onDataBound()

    open fun bindData(data: JSONObject?) {
        // Rows whose view is not a container, or whose container has no virtual view, are left
        // unbound and onDataBound is not called.
        val container = itemView as? VirtualViewContainer
        if (container != null) {
            this.data = data
            val virtualView = container.getVirtualView()
            if (virtualView != null) {
                //绑定数据&绑定事件
                this.virtualView = virtualView
                // The fastjson object is rebuilt as an org.json object from its map entries, and
                // null data becomes an empty object.
                val json = this.data?.let { org.json.JSONObject(it) } ?: org.json.JSONObject()
                this.virtualView!!.setData(json)
                this.virtualView?.setClickListener(clickListener)
                this.virtualView?.setLongClickListener(longClickListener)
                onDataBound()
            }
        }
    }

    abstract fun onItemClick(data: ClickData?): Boolean
    abstract fun onItemLongClick(data: ClickData?): Boolean
    private val clickListener: VirtualViewEventListener = object : VirtualViewEventListener {
        override fun onItemClick(data: ClickData?): Boolean {
            return this@VirtualViewHolder.onItemClick(data)
        }
    }
    private val longClickListener: VirtualViewLongClickListener =
            object : VirtualViewLongClickListener {
                override fun onItemLongClick(data: ClickData?): Boolean {
                    return this@VirtualViewHolder.onItemLongClick(data)
                }
            }
}
