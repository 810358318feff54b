/*
 * Contract for a more-menu host: it reports its screen location, sets whether sharing is allowed
 * and picks the menu theme.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.more

interface MoreMenuHost {
    fun getLocationRect(): IntArray
    // 设置当前页面是否允许转发
    fun setCanShare(canShare: Boolean)
    // 设置菜单的主题模式：true：黑色， false：白色
    fun setMenuDarkMode(isDark: Boolean)
}
