/*
 * Binds the add-address row: a tap on its container calls onAddClickListener, and nothing happens
 * while the listener is unset.
 */
package com.mall.ui.address.view.list

import android.view.View
import app.R
import com.mall.ui.base.BaseViewHolder

class AddAddressViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val itemView: View = itemView
    private val addContainer: View

    init {
        addContainer = this.itemView.findViewById(R.id.order_addr_add_container)
        addContainer.setOnClickListener {
            onAddClickListener?.onAddClick()
        }
    }

    var onAddClickListener: OnAddClickListener? = null
}
