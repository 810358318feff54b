/*
 * Wraps one inflated entrance card and binds a header list to it through ModuleHeaderViewModel.
 * create inflates the layout without attaching it to the parent, as RecyclerView requires. bind
 * then installs a fresh view model on each call, so no field values carry over from the item this
 * holder showed before.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.EntranceCardBinding
import app.player.ResourceIds
import com.bilibili.bangumi.data.page.entrance.ModuleHeader
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter

class ModuleViewHolder private constructor(private val binding: EntranceCardBinding, private val adapter: EntranceView)
    : RecyclerView.ViewHolder(binding.root) {

    fun bind(headerList: List<ModuleHeader>) {
        binding.holder = ModuleHeaderViewModel()
        binding.holder!!.bind(headerList, adapter)
        // Applies the bound values right away, so a recycled view shows the new headers before its
        // next draw.
        binding.executePendingBindings()
    }

    companion object {

        @JvmField
        val layoutRes = ResourceIds.layout.bangumi_item_home_index

        @JvmStatic
        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter): ModuleViewHolder {
            val binding = DataBindingUtil.inflate<EntranceCardBinding>(LayoutInflater.from(parent.context), layoutRes, parent, false)
            // The cast fails with ClassCastException unless the passed HomeEntranceAdapter
            // implements EntranceView.
            return ModuleViewHolder(binding, adapter as EntranceView)
        }
    }
}
