/*
 * Wraps a set of strings as an envelope whose serialized form is a count followed by tagged string
 * entries. Its size is either given by the caller or summed from the StringValue sizes of the
 * entries.
 */
package com.bilibili.lib.blkv.internal

import app.player.ByteBufferBase

class StringSetValue : Envelope {
    private val values: Set<String>
    private var entries: List<StringValue>? = null
    private val sizeCache : Lazy<Int>

    private fun setEntries(entries: List<StringValue>?) {
        this.entries = entries
    }

    /**
     * A positive sz is used as the entries' total size without checking it. Otherwise the total is
     * computed lazily on the first getSerializedSize call.
     */
    constructor(value: Set<String>, sz: Int) {
        values = value
        if (sz <= 0)
            sizeCache = lazy {
                val v = value.map { StringValue(it) }
                setEntries(v)
                v.fold(0) { acc, stringValue -> acc + stringValue.getSerializedSize() }
            }
        else
            sizeCache = lazyOf(sz)
    }

    constructor(buffer: ByteBufferBase) {
        // Reads the entry count, then that many entries, each of which must begin with tag 64.
        val size = buffer.getInt()
        require(size >= 0) { "Illegal StringSet size: $size" }
        val entries = mutableListOf<StringValue>()
        var s = size
        while (s > 0) {
            s--
            val tag = buffer.getInt()
            if (tag != 64) {
                throw IllegalArgumentException("Expected String TAG, but is $tag")
            }
            entries.add(StringValue(buffer))
        }
        // Duplicate strings collapse in the hash set, but the size below still counts every entry
        // that was read.
        values = entries.map {
            it.string
        }.toHashSet()
        sizeCache = lazyOf(
            entries.fold(0) { acc, value ->
                acc + value.getSerializedSize()
            }
        )
    }

    override fun getValue(): Any {
        return strings
    }

    val strings: Set<String>
        get() {
            return values
        }

    // two Ints ahead of the entries
    fun getSerializedSize(): Int {
        // For {"a", "bc"} the entries take 8 + 1 and 8 + 2 bytes, which gives 8 + 19 = 27.
        return 4 + 4 + sizeCache.value
    }

    override fun toString(): String {
        return "StringSetValue: $strings, size: ${getSerializedSize()}"
    }
}
