package com.bilibili.lib.fasthybrid.container

/*
 * Keeping a page's focused input above the keyboard, through the page's keyboard offsets
 * (HybridContext.updateTabBarOffsets): the input's bottom in the web view, the spacing kept under
 * the cursor, whether the page may scroll and whether the input is fixed to the screen.
 */

/** The input's box is at y with its bottom at bottom (px in the page). */
fun HybridContext.adjustKeyboardPosition(y: Int, bottom: Int, cursorSpacing: Int, scroll: Boolean, fixed: Boolean) {
    updateTabBarOffsets(maxOf(y, bottom), 0, cursorSpacing, scroll, fixed)
}

fun HybridContext.resetKeyboardPosition() {
    removeTabBarListener()
}

/** The cursor is y px below the top x of the text area (px in the page). */
fun HybridContext.moveWebView(x: Int, y: Int, cursorSpacing: Int, focus: Boolean, fixed: Boolean) {
    updateTabBarOffsets(x + y, 0, cursorSpacing, focus, fixed)
}

fun HybridContext.restoreWebViewPosition() {
    removeTabBarListener()
}
