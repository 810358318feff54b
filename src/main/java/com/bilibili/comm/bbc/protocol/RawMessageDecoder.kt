/*
 * Wraps a frame as a stream op message without reading its body, leaving the source for the
 * receiver to consume.
 */
package com.bilibili.comm.bbc.protocol

import com.bilibili.comm.bbc.StreamOpMessage

object RawMessageDecoder : MessageDecoder {
    override fun decode(message: MessageFrame): StreamOpMessage {
        return StreamOpMessage(message.header.op, message.header.contentType.toInt(), message.header.contentLength, message.body)
    }
}
