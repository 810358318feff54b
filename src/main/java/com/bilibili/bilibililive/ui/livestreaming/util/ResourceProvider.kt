/*
 * Resolves strings and colors by resource id; ContextResourceProvider implements it over a
 * Context.
 */
package com.bilibili.bilibililive.ui.livestreaming.util

import android.support.annotation.ColorRes
import android.support.annotation.StringRes

interface ResourceProvider {

    fun getString(@StringRes resId: Int): String

    fun getColor(@ColorRes resId: Int): Int
}
