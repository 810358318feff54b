/*
 * Card type for select items: createHolder inflates bili_pegasus_list_item_select into a
 * SelectItemHolder, and viewType returns CardTypes2.selectCard().
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bilibili.pegasus.api.modelv2.SelectItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import common.R

class SelectCard : BaseCard<SelectItemHolder, SelectItem>() {
    companion object {
        fun createHolder(parent: ViewGroup): SelectItemHolder {
            return SelectItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_select, parent, false))
        }
    }

    override val viewType: Int get() = CardTypes2.selectCard()

}
