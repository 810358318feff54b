/*
 * Exposes one home action's icon and title as observable fields for data binding, and reports the
 * action with its list position to the entrance view on click.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.ObservableField
import com.bilibili.bangumi.data.page.entrance.HomeAction
import com.bilibili.bangumi.ui.page.entrance.EntranceView

class HomeActionHolder(private val action: HomeAction, private val position: Int, private val navigator: EntranceView) {
  val icon: ObservableField<String?>
  val title: ObservableField<String?>

  init {
    icon = ObservableField(action.icon)
    title = ObservableField(action.title)
  }

  fun onClick() {
    navigator.reportHomeAction(action, position)
  }
}
