package com.bilibili.lib.fasthybrid.biz.share

/** A share that failed before it started, with the code and message that the page gets. */
class ShareException(val code: Int, val msg: String, cause: Throwable? = null) : Exception(msg, cause)
