/*
 * Callback for a list row's select and delete actions, keyed by id.
 */
package com.mall.ui.buyer.list

interface ItemActionListener {
    fun onSelect(id: Long)
    fun onDelete(id: Long)
}
