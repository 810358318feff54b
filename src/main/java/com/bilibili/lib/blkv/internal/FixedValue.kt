/*
 * Holds an Int, Boolean, Long, Float or Unit value together with its serialized size.
 */
package com.bilibili.lib.blkv.internal

abstract class FixedValue(contentSize: Int, value: Any) : Envelope {
    private val payload: Any = value

    // one Int ahead of the content
    private val size: Int = 4 + contentSize

    override fun getValue(): Any {
        return payload
    }

    fun getSerializedSize(): Int {
        return size
    }

    override fun toString(): String {
        return "FixValue: ${getValue()} size: ${getSerializedSize()}"
    }
}
