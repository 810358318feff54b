/*
 * Holds the home actions row, whose bound layout observes a HomeActionsViewModel. The factory
 * inflates that layout and casts the adapter to EntranceView to serve as navigator. bindActions
 * builds a new view model on each call and runs pending bindings at once, so the row is current
 * before it is drawn.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import app.player.DataBindingBase
import app.player.ResourceIds2
import com.bilibili.bangumi.data.page.entrance.HomeAction
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class HomeActionsHolder private constructor(private val binding: DataBindingBase, private val navigator: EntranceView) : RecyclerView.ViewHolder(binding.root) {
    fun bindActions(actions: List<HomeAction>) {
        // Each bind copies the list into a fresh view model, so later edits to the given list do
        // not reach the layout.
        binding.setHolder(HomeActionsViewModel(actions, navigator))
        binding.executePendingBindings()
    }

    companion object Factory {
        @JvmField
        val layoutId = ResourceIds2.layout.bangumi_item_home_actions

        @JvmStatic
        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter): HomeActionsHolder {
            val binding: DataBindingBase = DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutId, parent, false)
            // The adapter must implement EntranceView, or this cast throws.
            val navigator: EntranceView = adapter as EntranceView
            return HomeActionsHolder(binding, navigator)
        }
    }
}
