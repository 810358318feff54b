/*
 * Provides size helpers: page-aligned rounding for buffer sizes and little-endian reads of longs,
 * ints and shorts from a byte array at a given offset.
 */
@file:JvmName("BufferSizes")

package com.bilibili.lib.blkv.internal

import app.player.BoundedByteBuffer

fun alignSize(initialSize: Int): Int {
    require(initialSize > 0) { "Initial size should > 0, but is $initialSize" }
    // Rounds up to a whole number of pages. With a page size of 4096, an initialSize of 5000 gives
    // 4096 * ((5000 + 4095) / 4096) = 8192.
    var pageSize = BoundedByteBuffer.pageSize
    return pageSize * ((initialSize + pageSize - 1) / pageSize)
}

fun ByteArray.readLong(offset: Int): Long {
    // Little-endian: the byte at offset is the lowest. Each byte is masked to 0..255 first so that
    // sign extension can't set higher bits.
    return this[offset + 0].to64() or
            (this[offset + 1].to64() shl 8) or
            (this[offset + 2].to64() shl 16) or
            (this[offset + 3].to64() shl 24) or
            (this[offset + 4].to64() shl 32) or
            (this[offset + 5].to64() shl 40) or
            (this[offset + 6].to64() shl 48) or
            (this[offset + 7].to64() shl 56)
}

fun ByteArray.readInt(offset: Int): Int {
    // For bytes 01 02 00 00 the result is 0x0201 = 513.
    return (this[offset + 0].toInt() and 0xFF) or
            ((this[offset + 1].toInt() and 0xFF) shl 8) or
            ((this[offset + 2].toInt() and 0xFF) shl 16) or
            ((this[offset + 3].toInt() and 0xFF) shl 24)
}

fun ByteArray.readShort(offset: Int): Short {
    return (((this[offset + 0].toInt() and 0xFF) or
            ((this[offset + 1].toInt() and 0xFF) shl 8))).toShort()
}

private fun Byte.to64(): Long {
    return this.toLong() and 0xFFL
}
