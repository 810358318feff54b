/*
 * Base for op messages: each subclass supplies an op code, content type and body, and encode turns
 * it into a sized source for sending.
 */
package com.bilibili.comm.bbc

import com.bilibili.comm.bbc.protocol.SizedSource

abstract class OpMessage {

    abstract val op: Int
    abstract val contentType: Int
    abstract val body: Any

    private var fromServer = false

    internal abstract fun encode(): SizedSource

    open val isFromServer: Boolean
        get() = fromServer

    override fun toString(): String {
        return "OpMessage(op=$op, contentType=$contentType, body=$body, fromServer=$isFromServer)"
    }

}
