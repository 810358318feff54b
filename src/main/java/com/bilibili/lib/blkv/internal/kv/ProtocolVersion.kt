/*
 * Maps a stored format version number to a reader that takes one key and its value, held as a
 * LazyValue, from a buffer. Callers select the reader with fromVersion and apply it once per
 * entry.
 */
package com.bilibili.lib.blkv.internal.kv

import app.player.ByteBufferBase
import com.bilibili.lib.blkv.internal.Envelope
import com.bilibili.lib.blkv.internal.unwrap

internal enum class ProtocolVersion(
    val ver: Int,
    val reader: (ByteBufferBase) -> Pair<String, LazyValue>
) {

    V1_0(1, { buffer ->
        val key = Envelope.read(buffer).getValue()
        require(key is String) { "Expected String , but is ${key!!::class.java}" }
        Pair(key, LazyValue.create(Envelope.read(buffer).unwrap()))
    }),
    V1_1(2, { buffer ->
        val key = ValueCodec.readString(buffer)
        Pair(key, buffer.lazyValueFrom())
    });

    companion object {
        /**
         * Unknown numbers give null instead of throwing, so the caller decides how to handle an
         * unreadable version.
         */
        fun fromVersion(ver: Int): ProtocolVersion? {
            return when (ver) {
                1 -> V1_0
                2 -> V1_1
                else -> null
            }
        }
    }

}
