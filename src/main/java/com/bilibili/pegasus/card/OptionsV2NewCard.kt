/*
 * Options card type for the new v2 layout: only the inflated layout and the view type,
 * CardTypes2.options2New(), differ; binding and clicks come from OptionsCardHolder.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bilibili.pegasus.api.modelv2.OptionsItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import common.R

class OptionsV2NewCard : BaseCard<OptionsCardHolder, OptionsItem>() {

    companion object {
        fun createHolder(parent: ViewGroup): OptionsCardHolder {
            return OptionsCardHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_options_v2_new, parent, false))
        }
    }

    override val viewType: Int get() = CardTypes2.options2New()
}
