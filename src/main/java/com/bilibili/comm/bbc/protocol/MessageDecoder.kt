package com.bilibili.comm.bbc.protocol

import com.bilibili.comm.bbc.OpMessage

/**
 * Decodes a frame into the message that its content type names (JSON or raw stream)
 */
interface MessageDecoder : Decoder<OpMessage>
