/*
 * Callback that SmallAppToolbar invokes with the tapped left icon view.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

import android.view.View

interface OnLeftClickListener {
    fun onLeftClick(v: View?)
}
