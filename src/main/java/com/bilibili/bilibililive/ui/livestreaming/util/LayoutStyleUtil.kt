/*
 * Parses color strings with a fallback after reordering #RRGGBBAA into #AARRGGBB, maps a portrait
 * flag to a Configuration orientation, and tests one array entry per orientation. LayoutStyleUtil
 * forwards to these functions with default arguments.
 */
package com.bilibili.bilibililive.ui.livestreaming.util

import android.content.res.Configuration
import android.graphics.Color
import android.support.annotation.ColorInt
import com.bilibili.base.BiliContext
import tv.danmaku.android.log.BLog

/**
 * Computed once and cached; a null application yields a null package name, which matches neither
 * string, so the value is false.
 */
val isBiliApp by lazy {
    val packageName = BiliContext.application()?.packageName
    (packageName == "tv.danmaku.bili" ||
            packageName == "com.bilibili.bilibililive.norraria.livevideo")
}

fun parseColor(s: String?, @ColorInt defaultColor: Int = Color.TRANSPARENT) : Int {
    var color = defaultColor
    if (s != null) {
        try {
            // Null input keeps defaultColor, and any string Color.parseColor rejects is logged and
            // keeps it too.
            color = Color.parseColor(normalizeColor(s, ""))
        } catch (e: Exception) {
            BLog.d(e.message)
        }
    }

    return color
}

fun normalizeColor(s: String?, defaultColor: String = "#000000") : String {
    var color = defaultColor
    // Null, a missing leading # or a length other than 7 or 9 returns defaultColor.
    if (s == null || s.startsWith("#")) {
        if (s != null && s.length == 7) {
            // #RRGGBB
            color = s
        } else if (s != null && s.length == 9) {
            // #RRGGBBAA -> #AARRGGBB
            var a = s.substring(0, 1)
            // a is the #, r the trailing alpha pair and gb the six color digits, so #11223344
            // becomes #44112233.
            var r = s.substring(7)
            var gb = s.substring(1, 7)
            color = a + r + gb
        }
    }
    return color
}

fun toOrientation(portrait: Boolean): Int {
    return if (portrait) {
        Configuration.ORIENTATION_PORTRAIT
    } else {
        Configuration.ORIENTATION_LANDSCAPE
    }
}

/**
 * 根据[orientation]检查[values]中对应一侧的值是否为0；[values]为空或不足3项时返回true。
 */
fun isSideFree(orientation: Int, values: IntArray?): Boolean {
    val free = true
    // Elvis binds tighter than <, so a null array counts as size 0.
    if (values?.size ?: 0 < 3) return true
    // Portrait tests index 2, landscape 1, square 0; landscape with [5, 0, 3] gives true. Other
    // orientations return true.
    when (orientation) {
        Configuration.ORIENTATION_PORTRAIT -> {
            return values!![2] == 0
        }
        Configuration.ORIENTATION_LANDSCAPE -> {
            return values!![1] == 0
        }
        Configuration.ORIENTATION_SQUARE -> {
            return values!![0] == 0
        }
        Configuration.ORIENTATION_UNDEFINED -> {
            return free
        }
    }
    return free
}

/**
 * The same helpers where their callers name them as members of LayoutStyleUtil, from Kotlin and
 * (static) from Java; isBiliApp2 is isBiliApp under its callers' name.
 */
object LayoutStyleUtil {
    @JvmStatic
    fun isBiliApp2(): Boolean = isBiliApp

    @JvmStatic
    fun toOrientation(portrait: Boolean): Int = com.bilibili.bilibililive.ui.livestreaming.util.toOrientation(portrait)

    @JvmStatic
    fun parseColor(s: String?): Int = com.bilibili.bilibililive.ui.livestreaming.util.parseColor(s)

    @JvmStatic
    fun normalizeColor(s: String?): String = com.bilibili.bilibililive.ui.livestreaming.util.normalizeColor(s)

    @JvmStatic
    fun isSideFree(orientation: Int, values: IntArray?): Boolean = com.bilibili.bilibililive.ui.livestreaming.util.isSideFree(orientation, values)
}
