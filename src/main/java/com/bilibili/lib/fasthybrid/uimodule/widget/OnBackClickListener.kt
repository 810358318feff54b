/*
 * Callback that SmallAppToolbar invokes when its back frame is tapped.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

interface OnBackClickListener {
    fun onBackClick()
}
