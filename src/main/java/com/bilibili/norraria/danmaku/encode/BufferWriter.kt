/*
 * Defines one operation that encodes into a ByteBuffer according to an integer type.
 */
package com.bilibili.norraria.danmaku.encode

import java.nio.ByteBuffer

interface BufferWriter {

    companion object

    fun encode(type: Int, buffer: ByteBuffer)
}
