/*
 * Null-tolerant list checks: a null list counts as empty, and an index is valid only within 0
 * until size of a non-null list.
 */
package com.bilibili.bplus.followingcard.helper

import kotlin.jvm.JvmStatic

object ListUtils {
    @JvmStatic
    fun isNullOrEmpty(list: List<*>?):Boolean{
        return list?.isEmpty()?:true
    }

    @JvmStatic
    fun isValidIndex(list: List<*>?, index: Int):Boolean{
        return list != null && !list.isEmpty() && index >= 0 && index < list.size
    }
}
