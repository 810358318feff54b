/*
 * Counts how often each caller class and request string has been counted, in one process-wide map
 * that clear empties.
 */
package com.bilibili.bplus.following.help

/**
 * 申请权限有关的帮助类
 */
object PermissionRequestCounter {

    /**
     * ##. 记录请求的类名
     * ##. 记录这个请求被执行的次数
     */
    private val requestCounts = HashMap<String, Data>()

    @JvmStatic
    fun clear() {
        requestCounts.clear()
    }

    /**
     * 是否是第一次请求，是则返回1，否则返回0
     */
    @JvmStatic
    fun isFirstRequest(anyClass: Any?, request: String): Int = if (countRequest(anyClass, request) == 0) 1 else 0

    /**
     * 记录这个请求被执行了几次、若为0 则是首次请求
     */
    @JvmStatic
    fun countRequest(anyClass: Any?, request: String): Int {
        // The key joins the canonical name and the request with no separator. A null caller, or a
        // class with no canonical name such as an anonymous class, falls back to "nullClass".
        val key = (anyClass?.javaClass?.canonicalName ?: "nullClass") + request
        // The first call for a key stores Data(0) and returns 0; each later call increments and
        // returns the count, so the second call returns 1. isFirstRequest goes through here too,
        // so it also advances the count.
        val requestCount = requestCounts[key]?.apply {
            count++
        } ?: Data(0)
        requestCounts[key] = requestCount

        return requestCount.count
    }


    data class Data(var count: Int)
}
