/*
 * Works out how many bytes each supported value takes in the tagged binary format, and pairs that
 * count with a closure that writes the same bytes. Scalars have fixed sizes. Arrays, sets and maps
 * add a varint count header, and their elements are sized by calling valueSize again, so nesting
 * is handled by recursion. sizeAndWriter computes the size at once but writes nothing until its
 * closure is called with a buffer. Each tag written below is under 128, so varintSize gives it one
 * byte, which matches the leading 1 in every size.
 */
package com.bilibili.lib.blkv.internal

import app.player.ByteBufferBase
import com.bilibili.lib.blkv.internal.kv.LazyValue
import com.bilibili.lib.blkv.internal.kv.ValueCodec
import com.bilibili.lib.blkv.internal.kv.encodedSize
import com.bilibili.lib.foundation.log.Log2

/**
 * Compute encoded size (in bytes) for value types.
 *
 * Every value size includes its single-byte type tag.
 */
internal object ValueSizer {

    val logger = Log2.forTag("BLKV")

    /** Bytes needed to encode [v] as a VLQ varint (unsigned, up to 5 bytes for Int range). */
    fun varintSize(v: Int): Int = when {
        (v and 0x7f.inv()) == 0 -> 1
        (v and 0x3fff.inv()) == 0 -> 2
        (v and 0x1fffff.inv()) == 0 -> 3
        (v and 0xf0000000.toInt()) == 0 -> 4
        else -> 5
    }

    /**
     * Total byte size of an [Array<String>] value = 1-byte type tag + varint(count)
     * + sum of per-string (varint(utf8len) + utf8len).
     */
    fun stringArraySize(arr: Array<String>): Int {
        // A String array is sized here as one value, so its strings carry no tag bytes of their
        // own.
        var size = 1 + varintSize(arr.size) // type tag + count header
        for (s in arr) {
            val utf8Len = s.utf8Length()
            // For example, if utf8Length gives 2 and 1 for two strings, the array takes 1 + 1 + (1
            // + 2) + (1 + 2) = 8 bytes.
            size += varintSize(utf8Len) + utf8Len
        }
        return size
    }

    /** Total byte size of an [Array<*>] of generic objects. */
    fun objectArraySize(arr: Array<*>): Int {
        var size = 1 + varintSize(arr.size) // type tag + count header
        for (e in arr) {
            // Unlike stringArraySize, each element is sized with its own tag, and an element of an
            // unsupported type throws IllegalArgumentException.
            size += valueSize(e)
        }
        return size
    }

    /** Total byte size of a [Set] = 1-byte type tag + varint(count) + per-element sizes. */
    fun setSize(s: Set<*>): Int {
        var size = 1 + varintSize(s.size) // type tag + count header
        // Elements are only added up, so the total does not depend on the order in which the set
        // is iterated.
        for (e in s) size += valueSize(e)
        return size
    }

    /** Total byte size of a [Map] = 1-byte type tag + varint(count) + per-entry (key + value). */
    fun mapSize(m: Map<*, *>): Int {
        var size = 1 + varintSize(m.size) // type tag + count header
        for ((k, v) in m) {
            // Keys and values are both sized by valueSize, so each key carries its own type tag,
            // unlike the keys in kvMapSize.
            size += valueSize(k) + valueSize(v)
        }
        return size
    }

    /**
     * Total byte size of a key/value map = per-entry
     * (varint(utf8nameLen) + utf8nameLen + encoded value size).
     */
    fun kvMapSize(map: Map<String, LazyValue>): Int {
        // The total has no type tag and no count header, only the entries themselves. An empty map
        // gives 0.
        var total = 0
        for ((key, lazy) in map) {
            val keyUtf8Len = key.utf8Length()
            total += varintSize(keyUtf8Len) + keyUtf8Len
            // The value's size comes from encodedSize on the LazyValue and is not recomputed here.
            total += lazy.encodedSize
        }
        return total
    }

    /**
     * Fixed sizes are the tag byte plus the payload width. For example, Int is 1 + 4 = 5 and Long
     * is 1 + 8 = 9. null is the tag byte alone.
     */
    fun valueSize(value: Any?): Int = when (value) {
        null -> 1
        is String -> {
            val utf8Len = value.utf8Length()
            1 + varintSize(utf8Len) + utf8Len
        }
        is Int -> 5
        is Boolean -> 2
        is Byte -> 2
        is Short -> 3
        is Long -> 9
        is Float -> 5
        is Double -> 9
        is Char -> 3

        is IntArray -> 1 + varintSize(value.size) + value.size * 4
        is ByteArray -> 1 + varintSize(value.size) + value.size * 1
        is BooleanArray -> 1 + varintSize(value.size) + value.size * 1
        is LongArray -> 1 + varintSize(value.size) + value.size * 8
        is ShortArray -> 1 + varintSize(value.size) + value.size * 2
        is FloatArray -> 1 + varintSize(value.size) + value.size * 4
        is DoubleArray -> 1 + varintSize(value.size) + value.size * 8
        is CharArray -> 1 + varintSize(value.size) + value.size * 2

        is Array<*> -> {
            // The choice rests on the array's runtime class and not on its contents. arrayOf("a")
            // goes to stringArraySize, but an Array<Any> holding only "a" goes to objectArraySize,
            // where each string also gets its own tag.
            val componentType = value::class.java.componentType
            if (componentType == String::class.java) {
                @Suppress("UNCHECKED_CAST")
                stringArraySize(value as Array<String>)
            } else {
                objectArraySize(value)
            }
        }

        is Set<*> -> setSize(value)
        is Map<*, *> -> mapSize(value)

        else -> {
            // This throws while sizing, before any bytes exist. Nested values of an unsupported
            // type inside arrays, sets or maps fail the same way through the recursive calls.
            throw IllegalArgumentException("Unsupported type: ${value::class.java.name}")
        }
    }

    /**
     * Return computed size paired with a writer closure that encodes the value (type tag first)
     * into a [ByteBufferBase].
     */
    fun sizeAndWriter(value: Any?): Pair<Int, (ByteBufferBase) -> Unit> {
        // Each closure holds a reference to value and does not copy it. If an array or collection
        // is changed between this call and the write, the returned size may no longer match the
        // bytes written.
        return when (value) {
            // The null value is encoded as tag 1 alone. Its size stays 1 because the varint of 1
            // takes one byte.
            null -> {
                // single null tag byte
                1 to { buf -> ValueCodec.writeVarInt(buf, 1) }
            }
            is String -> {
                val utf8Len = value.utf8Length()
                // This must match the String branch of valueSize, which uses the same formula.
                val size = 1 + varintSize(utf8Len) + utf8Len
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 32)
                    // The size assumes writeString emits a varint of the UTF-8 length followed by
                    // the bytes, as stringArraySize and valueSize also count them.
                    ValueCodec.writeString(buf, value)
                }
            }
            is Int -> {
                val size = 1 + 4
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 16)
                    buf.putInt(value)
                }
            }
            is Boolean -> {
                val size = 1 + 1
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 18)
                    buf.putBoolean(value)
                }
            }
            is Byte -> {
                val size = 1 + 1
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 24)
                    buf.putByte(value)
                }
            }
            is Short -> {
                val size = 1 + 2
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 26)
                    buf.putShort(value)
                }
            }
            is Long -> {
                val size = 1 + 8
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 20)
                    buf.putLong(value)
                }
            }
            is Float -> {
                val size = 1 + 4
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 22)
                    buf.putFloat(value)
                }
            }
            is Double -> {
                val size = 1 + 8
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 28)
                    buf.putDouble(value)
                }
            }
            is Char -> {
                val size = 1 + 2
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 30)
                    // The size counts 2 bytes for the char, so writeChar must write exactly two.
                    ValueCodec.writeChar(buf, value)
                }
            }

            is IntArray -> {
                // The count header is sized with varintSize, so the array writers are expected to
                // write the length as a varint before the elements.
                val size = 1 + varintSize(value.size) + value.size * 4
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 17)
                    ValueCodec.writeIntArray(buf, value)
                }
            }
            is ByteArray -> {
                val size = 1 + varintSize(value.size) + value.size * 1
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 25)
                    ValueCodec.writeBytes(buf, value)
                }
            }
            is BooleanArray -> {
                val size = 1 + varintSize(value.size) + value.size * 1
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 19)
                    ValueCodec.writeBooleanArray(buf, value)
                }
            }
            is LongArray -> {
                val size = 1 + varintSize(value.size) + value.size * 8
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 21)
                    ValueCodec.writeLongArray(buf, value)
                }
            }
            is ShortArray -> {
                val size = 1 + varintSize(value.size) + value.size * 2
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 27)
                    ValueCodec.writeShortArray(buf, value)
                }
            }
            is FloatArray -> {
                val size = 1 + varintSize(value.size) + value.size * 4
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 23)
                    ValueCodec.writeFloatArray(buf, value)
                }
            }
            is DoubleArray -> {
                val size = 1 + varintSize(value.size) + value.size * 8
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 29)
                    ValueCodec.writeDoubleArray(buf, value)
                }
            }
            is CharArray -> {
                val size = 1 + varintSize(value.size) + value.size * 2
                size to { buf ->
                    ValueCodec.writeVarInt(buf, 31)
                    ValueCodec.writeCharArray(buf, value)
                }
            }

            is Array<*> -> {
                val componentType = value::class.java.componentType
                if (componentType == String::class.java) {
                    @Suppress("UNCHECKED_CAST")
                    val stringArr = value as Array<String>
                    // Tag 33 marks a String array. Its element strings are sized without tags, as
                    // in stringArraySize.
                    stringArraySize(stringArr) to { buf ->
                        ValueCodec.writeVarInt(buf, 33)
                        ValueCodec.writeStringArray(buf, stringArr)
                    }
                } else {
                    val objArr = value as Array<*>
                    // Tag 64 marks a generic object array, whose elements are each sized with
                    // their own tags by objectArraySize.
                    objectArraySize(objArr) to { buf ->
                        ValueCodec.writeVarInt(buf, 64)
                        ValueCodec.writeObjectArray(buf, objArr)
                    }
                }
            }

            is Set<*> -> {
                // The set is sized by iterating it now, and it is iterated again when the closure
                // writes it.
                setSize(value) to { buf ->
                    ValueCodec.writeVarInt(buf, 65)
                    ValueCodec.writeSet(buf, value)
                }
            }
            is Map<*, *> -> {
                // The size is computed from the map as it is at this call. The cast below only
                // widens the key and value types for writeMap.
                mapSize(value) to { buf ->
                    ValueCodec.writeVarInt(buf, 66)
                    @Suppress("UNCHECKED_CAST")
                    ValueCodec.writeMap(buf, value as Map<Any?, Any?>)
                }
            }

            else -> {
                // This throws at once, so no closure is ever returned for an unsupported type.
                throw IllegalArgumentException("Unsupported type: ${value::class.java.name}")
            }
        }
    }

}
