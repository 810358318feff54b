/*
 * Holds a producer list together with the entrance view, a position and a page name in observable
 * fields, so a bound layout can hand them on to each producer item.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.ObservableArrayList
import android.databinding.ObservableField
import android.databinding.ObservableInt
import com.bilibili.bangumi.data.page.entrance.Producer
import com.bilibili.bangumi.ui.page.entrance.EntranceView

class ProducerListViewModel(
  producerList: List<Producer>,
  navigator: EntranceView,
  position: Int,
  pageName: String?
) {
  val producers: ObservableArrayList<Producer> = ObservableArrayList()
  val navigator: ObservableField<EntranceView>
  val position: ObservableInt
  val pageName: ObservableField<String>

  init {
    this.navigator = ObservableField(navigator)
    this.position = ObservableInt(position)
    // A null page name is stored as an empty string, since the field is read as non-null.
    this.pageName = ObservableField(pageName ?: "")
    producers.addAll(producerList)
  }
}
