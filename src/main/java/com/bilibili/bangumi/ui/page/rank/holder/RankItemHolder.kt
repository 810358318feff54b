/*
 * A row holder for the rank list. create() inflates the bound layout and makes the fragment its
 * lifecycle owner. bind() hides the row for a null item. Otherwise it fills a per-holder view
 * model, whose URL events it sends to the router.
 */
package com.bilibili.bangumi.ui.page.rank.holder

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.BangumiRouter
import app.player.PageKeys
import app.player.R
import app.player.RankItemBinding
import com.bilibili.bangumi.data.page.rank.RankItem

class RankItemHolder private constructor(
        private val binding: RankItemBinding,
        private val fragment: Fragment
) : RecyclerView.ViewHolder(binding.g()) {

    fun bind(item: RankItem?) {
        if (item == null) {
            itemView.visibility = View.GONE
        } else {
            // Keyed by this holder's hashCode, so each holder gets its own view model in the
            // fragment's store and reuses it on rebinding.
            val vm = ViewModelProviders.of(fragment).get(hashCode().toString(), RankItemViewModel::class.java)
            vm.openUrlEvent.observe(fragment, Observer {
                BangumiRouter.openUrl(itemView.context, it, 25, PageKeys.Companion.rankPage())
            })
            vm.bindRankItem(item)
            binding.viewModel = vm
        }
        binding.b()
    }


    companion object Factory {
        @JvmField
        val layoutRes: Int = R.layout.bangumi_item_rank

        @JvmStatic
        fun create(parent: ViewGroup, fragment: Fragment): RankItemHolder {
            val binding = DataBindingUtil.inflate<RankItemBinding>(LayoutInflater.from(parent.context),
                    layoutRes, parent, false)
            // Lets the layout's LiveData bindings update the views while the fragment is active.
            binding.setLifecycleOwner(fragment)
            return RankItemHolder(binding, fragment)
        }
    }
}
