/*
 * Menu entry with an optional left icon URL, text and a right drawable, using viewType 3.
 */
package com.bilibili.app.comm.list.widget.menu

import android.support.annotation.DrawableRes

data class IconTextMenuItem(
    val leftIconUrl:String?,
    val text:String,
    @DrawableRes val rightIcon:Int
) : BaseListMenuItem(3)
