/*
 * Options card type for the v1 layout: createHolder inflates bili_pegasus_list_item_options_v1
 * into the shared OptionsCardHolder, and viewType returns CardTypes2.options().
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bilibili.pegasus.api.modelv2.OptionsItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import common.R

class OptionsV1Card : BaseCard<OptionsCardHolder, OptionsItem>() {
    companion object {
        fun createHolder(parent: ViewGroup): OptionsCardHolder {
            return OptionsCardHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_options_v1, parent, false))
        }
    }

    override val viewType: Int get() = CardTypes2.options()
}
