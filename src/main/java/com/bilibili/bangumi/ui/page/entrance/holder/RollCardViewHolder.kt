/*
 * Binds a recommend module row to a data-bound layout whose holder variable is an
 * OperationClickHandler, so clicks in the layout reach that handler. The holder builds one
 * handler, and bind overwrites its fields for each module before flushing the binding at once.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.IconHolderBinding
import app.player.ResourceIds2
import com.bilibili.bangumi.data.page.entrance.RecommendModule
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter

/**
 * 滚动第一张图卡片 item
 *
 */
class RollCardViewHolder private constructor(private val mBinding: IconHolderBinding, navigator: EntranceView) : RecyclerView.ViewHolder(mBinding.root) {
    /**
     * One handler per holder, reconfigured on every bind; the lambda reads adapterPosition each time, so it
     * never uses a value captured at construction.
     */
    private val clickHandler: OperationClickHandler = OperationClickHandler(navigator) { adapterPosition }

    fun bind(module: RecommendModule?, index: Int, from: String?, trackId: String?) {
        // A recycled holder may still carry a spinning state from an earlier module, so loading is
        // reset before rebinding.
        clickHandler.loading.set(false)
        clickHandler.title = module?.title ?: ""
        clickHandler.style = module?.style ?:  ""
        clickHandler.moduleId = module?.moduleId ?:  ""
        clickHandler.position = index
        clickHandler.from = from
        clickHandler.trackId = trackId
        mBinding.holder = clickHandler
        // Applies the binding now, so the row shows the new values before layout rather than on a
        // later frame.
        mBinding.executePendingBindings()
    }

    companion object {
        @JvmField
        val LAYOUT_ID = ResourceIds2.LayoutIds.bangumi_item_home_roll

        @JvmStatic
        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter): RollCardViewHolder {
            val viewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context),
                LAYOUT_ID, parent,
                false) as IconHolderBinding
            // The adapter must also implement EntranceView, or this cast throws
            // ClassCastException.
            return RollCardViewHolder(viewDataBinding, adapter as EntranceView)
        }
    }
}
