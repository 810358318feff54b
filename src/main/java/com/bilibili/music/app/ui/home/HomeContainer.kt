package com.bilibili.music.app.ui.home

/**
 * The music home's tab pager as its pages see it: the tab that is shown now.
 */
interface HomeContainer {
    fun getCurrentPosition(): Int

    /** The shown tab's id, which its page loads (0 for the first, default tab). */
    fun getCurrentTabId(): Int

    fun getCurrentTitle(): String
}
