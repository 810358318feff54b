/*
 * Registers the selection card: it pairs SelectItem data with SelectItemHolder, inflates the
 * holder's row from its layout and reports the selection view type.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bilibili.pegasus.api.modelv2.SelectItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import common.R

class SelectItemBinder : BaseCard<SelectItemHolder, SelectItem>() {
    companion object {
        fun create(parent: ViewGroup): SelectItemHolder {
            // The view is inflated with attachToRoot false, so the parent supplies layout params
            // but attaching the view is left to the caller.
            return SelectItemHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.bili_pegasus_list_item_select_new,
                    parent, false
                )
            )
        }
    }

    override val viewType: Int get() {
        return CardTypes2.selection()
    }
}
