/*
 * Wraps a string as an envelope whose serialized size counts two Ints plus the string's UTF-8 byte
 * length.
 */
package com.bilibili.lib.blkv.internal

import app.player.ByteBufferBase

class StringValue : Envelope {
    val string: String
    private var bytes: ByteArray? = null
    private val sizeCache : Lazy<Int>

    private fun setBytes(bytes: ByteArray?) {
        this.bytes = bytes
    }

    constructor(value: String, sz: Int = -1) {
        this.string = value
        // The UTF-8 encoding runs only on the first getSerializedSize call, unless the caller
        // supplies a positive size.
        if (sz <= 0)
            sizeCache = lazy {
                val v = this.string.toByteArray(Charsets.UTF_8)
                setBytes(v)
                v.size
            }
        else
            sizeCache = lazyOf(sz)
    }

    constructor(buffer: ByteBufferBase) {
        // Reads a non-negative length, then exactly that many bytes, and decodes them as UTF-8.
        val size = buffer.getInt()
        require(size >= 0) { "Illegal String size: $size" }
        val data = ByteArray(size)
        buffer.getBytes(data)
        string = String(data, Charsets.UTF_8)
        sizeCache = lazyOf(size)
    }

    override fun getValue(): Any {
        return string
    }

    // two Ints ahead of the UTF-8 bytes
    fun getSerializedSize(): Int {
        // For "héllo" the encoding is 6 bytes, so the serialized size is 14.
        return 4 + 4 + sizeCache.value
    }

    override fun toString(): String {
        return "StringValue: $string, size: ${getSerializedSize()}"
    }
}
