/*
 * Top-level helpers, exposed to Java as GuardUtilsKt, that resolve strings and colours through the
 * application context and map guard levels 1 to 3 to a title and a title colour.
 */
@file:JvmName("GuardUtilsKt")

package com.bilibili.norraria.live.interaction

import android.support.v4.content.ContextCompat

import app.player.R

import com.bilibili.base.BiliContext

/**
 * Throws if BiliContext has no application yet, because of the !! assertion.
 */
fun getStringRes(stringResId: Int): String {
    return BiliContext.application()!!.getString(stringResId)
}

fun getColorRes(i: Int): Int {
    return ContextCompat.getColor(BiliContext.application()!!, i)
}

fun getConfig(): LiveInteractionConfig {
    return LiveInteractionConfig.getInstance
}

fun getGuardStyle(): LivePropsCacheHelper {
    return LivePropsCacheHelper.instance
}

/**
 * Levels outside 1 to 3 give an empty title, and getGuardTitleColor returns 0 for them.
 */
fun getGuardTitle(i: Int): String {
    return when (i) {
        1 -> getStringRes(R.string.widget_guard_title_1)
        2 -> getStringRes(R.string.widget_guard_title_2)
        3 -> getStringRes(R.string.widget_guard_title_3)
        else -> ""
    }
}

fun getGuardTitleColor(i: Int): Int {
    return when (i) {
        1 -> getColorRes(R.color.widget_guard_title_color_1)
        2 -> getColorRes(R.color.widget_guard_title_color_2)
        3 -> getColorRes(R.color.widget_guard_title_color_3)
        else -> 0
    }
}
