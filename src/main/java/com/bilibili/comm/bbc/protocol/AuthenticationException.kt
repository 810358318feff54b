/*
 * A BbcpException subtype carrying an optional message, with nothing added.
 */
package com.bilibili.comm.bbc.protocol

class AuthenticationException(message: String? = null) : BbcpException(message)
