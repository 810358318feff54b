/*
 * Callback invoked when the add-address row in AddAddressViewHolder is tapped.
 */
package com.mall.ui.address.view.list

interface OnAddClickListener {
    fun onAddClick()
}
