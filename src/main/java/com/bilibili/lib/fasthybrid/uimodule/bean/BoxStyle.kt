package com.bilibili.lib.fasthybrid.uimodule.bean

/**
 * The box of a text widget (TextStyle.boxStyle), in dp: its place and size, and whether it is fixed
 * to the screen rather than scrolling with the page.
 */
data class BoxStyle(val x: Int, val y: Int, val width: Int, val height: Int, val fixed: Boolean)
