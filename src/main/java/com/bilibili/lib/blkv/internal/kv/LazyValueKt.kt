/*
 * Computes a lazy value's encoded size including its varint length prefix, and reads raw value
 * bytes from a buffer so decoding can wait.
 */
package com.bilibili.lib.blkv.internal.kv

import app.player.ByteBufferBase
import com.bilibili.lib.blkv.internal.ValueSizer

internal val LazyValue.encodedSize: Int
    get() {
        val size = ValueSizer.valueSize(getValue())
        return size + ValueSizer.varintSize(size) // 该 LazyValue 将要编码成的 ByteArray 的实际 size
    }

internal fun ByteBufferBase.lazyValueFrom(): LazyValue {
    return LazyValue(null, bytes = ValueCodec.readBytes(this))
}
