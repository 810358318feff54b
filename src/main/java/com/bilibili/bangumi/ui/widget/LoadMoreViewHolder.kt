/*
 * Footer view holder that inflates the loading layout through data binding and gives it a fresh
 * LoadMoreState on every bind. The companion holds the state constants (idle 0, loading 1, end 2)
 * and the factory, and the private constructor means holders come only from create.
 */
package com.bilibili.bangumi.ui.widget

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import app.player.FooterBinding
import app.player.ResourceIds

class LoadMoreViewHolder private constructor(private val binding: FooterBinding):RecyclerView.ViewHolder(binding.root){
    companion object LoadMoreFactory{
        private val STATE_IDLE = 0
        private var STATE_LOADING = 1
        private var STATE_END = 2
        fun getStateIdle(): Int{
            return STATE_IDLE
        }
        fun getStateLoading(): Int{
            return STATE_LOADING
        }
        fun getStateEnd(): Int{
            return STATE_END
        }
        @JvmStatic
        fun create(parent:ViewGroup): LoadMoreViewHolder {
            // Inflated with attachToRoot false so the RecyclerView attaches the row itself.
            val binding = DataBindingUtil.inflate<FooterBinding>(LayoutInflater.from(parent.context), layoutId, parent, false)
            return LoadMoreViewHolder(binding)
        }
        @JvmField
        val layoutId = ResourceIds.LayoutIds.bangumi_item_loading
    }

    fun bind(count: Int, loadMoreHandler: NavigatorListener) {
        // A new view model per bind means no observable state carries over from the previous
        // position.
        binding.setViewModel(LoadMoreState(count, loadMoreHandler))
    }
}
