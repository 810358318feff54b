/*
 * Title menu row holding only its text. It passes 1 to BaseListMenuItem.
 */
package com.bilibili.app.comm.list.widget.menu

data class TitleOnlyMenuItem(val text: String) : BaseListMenuItem(1)
