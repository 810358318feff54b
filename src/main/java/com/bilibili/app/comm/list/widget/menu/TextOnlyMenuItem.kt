/*
 * Menu item holding only text. It passes 2 to BaseListMenuItem, where TitleOnlyMenuItem passes 1.
 */
package com.bilibili.app.comm.list.widget.menu

data class TextOnlyMenuItem(val text: String) : BaseListMenuItem(2)
