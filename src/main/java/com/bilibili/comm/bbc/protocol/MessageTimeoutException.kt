/*
 * A BbcpException subtype carrying an optional message, with nothing added.
 */
package com.bilibili.comm.bbc.protocol

class MessageTimeoutException(message: String? = null) : BbcpException(message)
