/*
 * Feeds the body rows of a header/footer list with order-submit goods. The list stored by
 * setGoodsList sets the row count, and each row is inflated from one item layout and filled by
 * GoodsViewHolder2.
 */
package com.mall.ui.create2.totalgoods2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.ResourceIds10
import com.mall.domain.create.submit.GoodslistItemBean
import com.mall.ui.base.BaseViewHolder
import com.mall.ui.base.HeaderFooterAdapter
import java.lang.ref.WeakReference

class GoodsListAdapter(context: Context) : HeaderFooterAdapter() {

    /**
     * The context is held weakly, so createBodyViewHolder returns null once it has been collected.
     */
    private val contextRef = WeakReference(context)
    private var goodsList: List<GoodslistItemBean>? = null

    override fun bindBodyViewHolder(holder: BaseViewHolder?, position: Int) {
        if (holder is GoodsViewHolder2) {
            holder.bind(goodsList?.get(position))
        }
    }

    override fun createBodyViewHolder(group: ViewGroup?, viewType: Int): BaseViewHolder? {
        val context = contextRef.get() ?: return null
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(ResourceIds10.LayoutRes2.mall_order_submit_goods_item_holder_layout, group, false)
        return GoodsViewHolder2(view)
    }

    override fun getBodyCount(): Int {
        // A null list and an empty list both give zero body rows.
        return if (hasItems()) {
            goodsList!!.size
        } else 0
    }

    private fun hasItems(): Boolean {
        return if (goodsList == null) {
            false
        } else goodsList!!.size > 0
    }

    /**
     * This only stores the reference and triggers no redraw, so callers must refresh the adapter
     * themselves.
     */
    fun setGoodsList(list: List<GoodslistItemBean>) {
        goodsList = list
    }
}
