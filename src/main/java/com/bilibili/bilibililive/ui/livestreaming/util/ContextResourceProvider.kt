/*
 * Answers ResourceProvider lookups from the wrapped Context, reading colors through
 * ContextCompat.getColor so they also work before Context.getColor existed.
 */
package com.bilibili.bilibililive.ui.livestreaming.util

import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat

class ContextResourceProvider(private val mContext: Context) : ResourceProvider {

    override fun getString(@StringRes resId: Int): String {
        return mContext.getString(resId)
    }

    override fun getColor(resId: Int): Int {
        return ContextCompat.getColor(mContext, resId)
    }
}
