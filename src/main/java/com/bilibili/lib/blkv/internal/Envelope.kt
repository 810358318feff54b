/*
 * Wraps stored values in typed envelopes and reads them back from a buffer. Each value is read as
 * an Int tag followed by its content, and the tag picks the envelope type.
 */
package com.bilibili.lib.blkv.internal

import app.player.ByteBufferBase

interface Envelope {
    fun getValue(): Any

    companion object ValueFactory {

        /**
         * sz is passed only to the string and string-set envelopes, where a positive value skips
         * computing their size. Unit produces a zero-content envelope.
         */
        fun create(value: Any, sz: Int = -1): Envelope {
            return when (value) {
                is String -> StringValue(value, sz)
                is Int -> object : FixedValue(4, value) {}
                is Boolean -> object : FixedValue(1, value) {}
                is Long -> object : FixedValue(8, value) {}
                is Float -> object : FixedValue(4, value) {}
                is Set<*> -> StringSetValue(value as Set<String>, sz)
                is Unit -> object : FixedValue(0, value) {}
                else -> error("Unsupported Type: ${value::class.java}")
            }
        }

        fun read(buffer: ByteBufferBase): Envelope {
            // Fixed-size tags read their content and go through create. Tag 1 becomes Unit, which
            // unwrap turns into null.
            return when (val tag = buffer.getInt()) {
                64 -> {
                    StringValue(buffer)
                }
                32 -> {
                    create(buffer.getInt())
                }
                33 -> {
                    create(buffer.getBoolean())
                }
                34 -> {
                    create(buffer.getLong())
                }
                35 -> {
                    create(buffer.getFloat())
                }
                65 -> {
                    StringSetValue(buffer)
                }
                1 -> {
                    create(Unit, 0)
                }
                else -> throw IllegalArgumentException("Unknown tag $tag")
            }
        }
    }
}
