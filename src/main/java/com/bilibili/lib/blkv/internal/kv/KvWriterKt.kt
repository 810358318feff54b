/*
 * Writes one entry as the key string, the value's byte size as a varint, then the value's encoded
 * bytes.
 */
package com.bilibili.lib.blkv.internal.kv

import app.player.ByteBufferBase
import com.bilibili.lib.blkv.internal.ValueSizer

internal fun ByteBufferBase.writeEntry(k: String, v: LazyValue) {
    val (valueSize, write) = ValueSizer.sizeAndWriter(v.getValue())
    ValueCodec.writeString(this, k)
    ValueCodec.writeVarInt(this, valueSize)
    write(this)
}
