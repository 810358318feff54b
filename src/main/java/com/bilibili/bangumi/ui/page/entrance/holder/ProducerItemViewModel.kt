/*
 * Backs one producer entry with data binding, exposing its logo and selection state as observable
 * fields. It also writes the producer's id into the shared ProducerViewHolder.currentPageName,
 * either at creation when the producer is selected or on click.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.ObservableBoolean
import android.databinding.ObservableField
import com.bilibili.bangumi.data.page.entrance.Producer
import com.bilibili.bangumi.ui.page.entrance.EntranceView

class ProducerItemViewModel(private val producer: Producer,
                            private val position: Int,
                            private val navigator: EntranceView,
                            private val index: Int,
                            private val newPageName: String) {


    val logo: ObservableField<String> = ObservableField(producer.logo)

    val selected: ObservableBoolean = ObservableBoolean(producer.isSelected)

    init {
        if (producer.isSelected) {
            ProducerViewHolder.currentPageName = producer.producerId ?: ""
        }
    }

    fun onClick() {
        // The shared id is set before the click report and before navigation, so later brand
        // events carry the new tab id. A null producerId is stored as an empty string.
        ProducerViewHolder.currentPageName = producer.producerId ?: ""
        BrandReporter.reportBrandLabelClick(newPageName, producer.producerId)
        navigator.openProducer(producer, index)
    }
}
