/*
 * Callback that receives the clicked row view and its bound menu item.
 */
package com.bilibili.app.comm.list.widget.menu

import android.view.View

interface OnMenuItemClickListener {
    fun onItemClick(view: View, item: BaseListMenuItem)
}
