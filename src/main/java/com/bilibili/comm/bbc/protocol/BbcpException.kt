package com.bilibili.comm.bbc.protocol

/**
 * BBCP client related exception
 */
open class BbcpException(message: String? = null) : Exception(message)
