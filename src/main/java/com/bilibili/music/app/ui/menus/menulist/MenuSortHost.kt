/*
 * Contract for a screen that controls menu sorting: it stores the chosen tab and reports the sort
 * title, order and type.
 */
package com.bilibili.music.app.ui.menus.menulist

interface MenuSortHost {

    fun setSortTab(tab: MenuSortView.Tab)

    fun getSortTitle(): String

    fun getSortOrder(): Int

    fun getSortType(): Int

    fun getCurrentSortTab(): MenuSortView.Tab?

    fun isSortEnabled(): Boolean {
        return false
    }
}
