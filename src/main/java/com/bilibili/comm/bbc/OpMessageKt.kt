package com.bilibili.comm.bbc

/**
 * 构造一个空Body的OpMessage
 */
@JvmOverloads
fun emptyMessage(op: Int, contentType: Int = 0) = ByteArrayOpMessage(op, contentType, ByteArray(0))
