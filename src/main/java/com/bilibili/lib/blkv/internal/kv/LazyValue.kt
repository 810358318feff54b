/*
 * Holds a value either decoded or as encoded bytes, decoding on first access; equality, hashing
 * and printing all go through that decode.
 */
package com.bilibili.lib.blkv.internal.kv

import app.player.wrap
import com.bilibili.lib.blkv.internal.ValueSizer

/**
 * 懒加载的值：持有编码后的字节，首次读取时才解码。
 */
class LazyValue(
    private var value: Any? = null,
    private var bytes: ByteArray? = null
) {

    fun getValue(): Any? {
        val data = bytes
        if (data != null) {
            try {
                value = ValueCodec.readValue(data.wrap())
            } catch (exc: Exception) {
                ValueSizer.logger.warn(exc) { "readValue failed: ${data.contentToString()}" }
            } finally {
                // Bytes are cleared even when decoding fails, so a bad encoding is logged once and
                // later reads return the value held before, which is null when built from bytes
                // only.
                bytes = null
            }
        }
        return value
    }

    companion object LazyValueFactory {

        fun create(value: Any?) = LazyValue(value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LazyValue
        return getValue() == other.getValue()
    }

    override fun hashCode(): Int = getValue()?.hashCode() ?: 0

    override fun toString(): String = "LazyValue(value=${getValue()})"
}
