/*
 * Holds what a home actions layout observes: an observable copy of the actions and the navigator
 * wrapped for click handling.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.ObservableArrayList
import android.databinding.ObservableField
import com.bilibili.bangumi.data.page.entrance.HomeAction
import com.bilibili.bangumi.ui.page.entrance.EntranceView

class HomeActionsViewModel(actions: List<HomeAction>, navigator: EntranceView) {
    val actions = ObservableArrayList<HomeAction>()

    // 事件触发
    val navigator: ObservableField<EntranceView> = ObservableField(navigator)

    init {
        // The copy is made once, so changes to the source list are not reflected.
        this.actions.addAll(actions)
    }
}
