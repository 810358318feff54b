package com.bilibili.lib.fasthybrid.files

/**
 * 返回值
 */
data class ReturnValue<out T>(val data: T?, val code: Int, val msg: String)
