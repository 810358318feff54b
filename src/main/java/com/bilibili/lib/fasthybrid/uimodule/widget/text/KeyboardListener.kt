/*
 * Callback that gets keyboard height, visibility and whether the event is the first one.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.text

interface KeyboardListener {
    fun onKeyboardChanged(height: Int, isShowing: Boolean, isInit: Boolean)
}
