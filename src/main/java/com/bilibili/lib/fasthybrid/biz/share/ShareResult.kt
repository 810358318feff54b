package com.bilibili.lib.fasthybrid.biz.share

/** The end of a share started at the timestamp: its code (0 shared), message and the platform shared to. */
data class ShareResult(val timestamp: Long, val code: Int, val message: String, val target: String)
