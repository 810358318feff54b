/*
 * Holds the producer strip of the entrance page. create inflates a data-binding layout and uses
 * the adapter as the navigator, and bind wraps the module's producers in a ProducerListViewModel.
 * The companion's currentPageName is one mutable value shared by every instance:
 * ProducerItemViewModel writes it and BrandReporter reads it.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.HolderBinding
import app.player.ResourceIds2
import com.bilibili.bangumi.data.page.entrance.RecommendModule
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import java.util.Collections
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class ProducerViewHolder private constructor(
        private val binding: HolderBinding,
        private val navigator: EntranceView,
        private val pageName: String?
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(module: RecommendModule?) {
        // A null module or null producers gives an empty list. executePendingBindings applies the
        // new view model at once instead of on the next frame.
        binding.holder = ProducerListViewModel(module?.producers ?: Collections.emptyList(), navigator, adapterPosition, pageName)
        binding.executePendingBindings()
    }

    companion object {

        @JvmField
        val LAYOUT_RES = ResourceIds2.layout.bangumi_item_home_producers

        var currentPageName: String = ""

        @JvmStatic
        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter, pageName: String?): ProducerViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = DataBindingUtil.inflate<HolderBinding>(layoutInflater, LAYOUT_RES, parent, false)
            // The adapter must also implement EntranceView, or this cast throws
            // ClassCastException.
            val navigator = adapter as EntranceView
            return ProducerViewHolder(binding, navigator, pageName)
        }
    }
}
