/*
 * Callback for right-side taps, where SmallAppToolbar passes index 0 or 1 and the view.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

import android.view.View

interface OnRightClickListener {
    fun onRightClick(which: Int, v: View?)
}
