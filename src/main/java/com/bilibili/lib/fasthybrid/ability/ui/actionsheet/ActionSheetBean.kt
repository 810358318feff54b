/*
 * Holds action sheet options: item labels and their color, a Gravity placement defaulting to
 * bottom, an optional header icon and title, and dark mode.
 */
package com.bilibili.lib.fasthybrid.ability.ui.actionsheet

import android.support.annotation.Keep
import android.view.Gravity

@Keep
data class ActionSheetBean(
    var itemList: MutableList<String> = mutableListOf(),
    var itemColor: String = "#000000",
    var gravity: Int = Gravity.BOTTOM,
    var hasHeader: Boolean = false,
    var headIcon: String = "",
    var headTitle: String = "",
    var darkMode: Boolean = false
)
