package com.bilibili.comm.bbc.protocol

import com.bilibili.comm.bbc.OpMessage

/**
 * Base message decoder
 *
 */
interface Decoder<out T : OpMessage> {

    /**
     * Decode message to any type of message
     */
    fun decode(message: MessageFrame): T
}
