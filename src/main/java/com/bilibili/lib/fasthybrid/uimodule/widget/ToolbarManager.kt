/*
 * Declares what a toolbar host must provide: title and right-side text with its color, three icons
 * given by URL, left and right click listeners, a border switch and a visibility check.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

interface ToolbarManager {

    fun setTitle(text: String?)

    fun setRightDescription(text: String?)

    fun isVisible(): Boolean

    fun setLeftIcon(url: String?)

    fun setRightSecondIcon(url: String?)

    fun setRightDescriptionColor(color: String?)

    fun setRightFirstIcon(url: String?)

    fun setLeftClickListener(listener: OnLeftClickListener?)

    fun setRightClickListener(listener: OnRightClickListener?)

    fun setBorderEnabled(enable: Boolean)
}
