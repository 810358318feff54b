/*
 * Encodes and decodes tagged values in a byte buffer, where readValue expects each value to start
 * with a varint tag followed by its payload. Arrays, sets and maps put a varint count before their
 * elements. readValue dispatches on the tag to the typed readers and recurses for object arrays,
 * sets and maps. writeValue dispatches on the runtime type to the writer classes, and the write*
 * helpers here emit counts and payloads, with nested elements passing back through writeValue.
 * Nothing in a payload marks field boundaries, so every read must consume fields in exactly the
 * order the matching write emitted them.
 */
package com.bilibili.lib.blkv.internal.kv

import android.support.v4.util.ArraySet
import app.player.ByteBufferBase
import android.support.v4.util.ArrayMap
import com.bilibili.lib.blkv.internal.BooleanArrayWriter
import com.bilibili.lib.blkv.internal.BooleanWriter
import com.bilibili.lib.blkv.internal.ByteArrayWriter
import com.bilibili.lib.blkv.internal.ByteWriter
import com.bilibili.lib.blkv.internal.CharArrayWriter
import com.bilibili.lib.blkv.internal.CharWriter
import com.bilibili.lib.blkv.internal.DoubleArrayWriter
import com.bilibili.lib.blkv.internal.DoubleWriter
import com.bilibili.lib.blkv.internal.FloatArrayWriter
import com.bilibili.lib.blkv.internal.FloatWriter
import com.bilibili.lib.blkv.internal.IntArrayWriter
import com.bilibili.lib.blkv.internal.IntWriter
import com.bilibili.lib.blkv.internal.LongArrayWriter
import com.bilibili.lib.blkv.internal.LongWriter
import com.bilibili.lib.blkv.internal.MapWriter
import com.bilibili.lib.blkv.internal.ObjectArrayWriter
import com.bilibili.lib.blkv.internal.SetWriter
import com.bilibili.lib.blkv.internal.ShortArrayWriter
import com.bilibili.lib.blkv.internal.ShortWriter
import com.bilibili.lib.blkv.internal.StringArrayWriter
import com.bilibili.lib.blkv.internal.StringWriter2

internal object ValueCodec {

    // Type tags written in front of each value
    private const val TAG_NULL = 1
    /**
     * Tag numbers are part of the stored format: changing one makes data already written decode as
     * another type or fail in readValue.
     */
    private const val TAG_INT = 16
    private const val TAG_INT_ARRAY = 17
    private const val TAG_BOOLEAN = 18
    private const val TAG_LONG = 20
    private const val TAG_LONG_ARRAY = 21
    private const val TAG_FLOAT = 22
    private const val TAG_FLOAT_ARRAY = 23
    private const val TAG_BYTE = 24
    private const val TAG_BYTES = 25
    private const val TAG_SHORT = 26
    private const val TAG_SHORT_ARRAY = 27
    private const val TAG_DOUBLE = 28
    private const val TAG_DOUBLE_ARRAY = 29
    private const val TAG_CHAR = 30
    private const val TAG_STRING = 32
    private const val TAG_STRING_ARRAY = 33
    private const val TAG_OBJECT_ARRAY = 64
    private const val TAG_SET = 65
    private const val TAG_MAP = 66

    fun readValue(buffer: ByteBufferBase): Any? {
        // An unrecognised tag throws IllegalArgumentException here instead of misreading the
        // payload that follows. Primitive payloads are taken directly with the buffer's typed
        // getters.
        return when (val tag = readVarInt(buffer)) {
            TAG_INT -> buffer.getInt()
            TAG_BOOLEAN -> buffer.getBoolean()
            TAG_BYTE -> buffer.getByte()
            TAG_SHORT -> buffer.getShort()
            TAG_LONG -> buffer.getLong()
            TAG_FLOAT -> buffer.getFloat()
            TAG_DOUBLE -> buffer.getDouble()
            TAG_CHAR -> readChar(buffer)
            TAG_STRING -> readString(buffer)
            TAG_BYTES -> readBytes(buffer)
            TAG_SET -> readSet(buffer)
            TAG_MAP -> readMap(buffer)
            TAG_OBJECT_ARRAY -> readObjectArray(buffer)
            TAG_INT_ARRAY -> readIntArray(buffer)
            TAG_LONG_ARRAY -> readLongArray(buffer)
            TAG_SHORT_ARRAY -> readShortArray(buffer)
            TAG_FLOAT_ARRAY -> readFloatArray(buffer)
            TAG_DOUBLE_ARRAY -> readDoubleArray(buffer)
            TAG_STRING_ARRAY -> readStringArray(buffer)
            // A null value is a bare tag with no payload, so nothing more is read.
            TAG_NULL -> null
            else -> throw IllegalArgumentException("Unsupported tag: $tag")
        }
    }

    fun writeValue(buffer: ByteBufferBase, value: Any?) {
        // Any type not matched below throws UnsupportedOperationException, including other
        // collections such as List.
        when (value) {
            null -> writeVarInt(buffer, TAG_NULL)
            is String -> StringWriter2(value).invoke(buffer)
            is Int -> IntWriter(value).invoke(buffer)
            is Boolean -> BooleanWriter(value).invoke(buffer)
            is Byte -> ByteWriter(value).invoke(buffer)
            is Short -> ShortWriter(value).invoke(buffer)
            is Long -> LongWriter(value).invoke(buffer)
            is Float -> FloatWriter(value).invoke(buffer)
            is Double -> DoubleWriter(value).invoke(buffer)
            is Char -> CharWriter(value).invoke(buffer)

            is IntArray -> IntArrayWriter(value).invoke(buffer)
            is ByteArray -> ByteArrayWriter(value).invoke(buffer)
            is BooleanArray -> BooleanArrayWriter(value).invoke(buffer)
            is LongArray -> LongArrayWriter(value).invoke(buffer)
            is ShortArray -> ShortArrayWriter(value).invoke(buffer)
            is FloatArray -> FloatArrayWriter(value).invoke(buffer)
            is DoubleArray -> DoubleArrayWriter(value).invoke(buffer)
            is CharArray -> CharArrayWriter(value).invoke(buffer)
            is Array<*> -> {
                // componentType is the array's runtime element class, so only arrays created as
                // String arrays take the string path. An Array<Any> that happens to hold strings
                // goes through the object-array writer instead.
                if (value.javaClass.componentType == String::class.java) {
                    StringArrayWriter(value as Array<String>).invoke(buffer)
                } else {
                    ObjectArrayWriter(value).invoke(buffer)
                }
            }

            is Set<*> -> SetWriter(value).invoke(buffer)
            is Map<*, *> -> MapWriter(value).invoke(buffer)
            else -> {
                throw UnsupportedOperationException("Unsupported type: ${value.javaClass.name}")
            }
        }
    }

    /**
     * Decodes a base-128 integer with the low 7-bit group first; a set high bit means another byte
     * follows. For example, bytes 0xAC 0x02 give 0x2C or (2 shl 7) = 300. At most five bytes are
     * read, and the input is rejected if the fifth still has its high bit set.
     */
    fun readVarInt(buffer: ByteBufferBase): Int {
        var b = buffer.getByte().toInt()
        if (b and 0x80 != 0) {
            // getByte is signed, so masking with 0x7F also clears the sign-extended upper bits.
            b = b and 0x7F
            for (shift in 7 until 32 step 7) {
                val next = buffer.getByte().toInt()
                // At shift 28 only the low four bits of the fifth byte fit in an Int; this is how
                // the five-byte form that writeVarInt produces for a negative value decodes back
                // to that negative value.
                b = b or ((next and 0x7F) shl shift)
                if (next and 0x80 == 0) return b
            }
            throw IllegalArgumentException("malformed variant int")
        }
        return b
    }

    fun readBytes(buffer: ByteBufferBase): ByteArray {
        val size = readVarInt(buffer)
        // A five-byte varint can decode as negative, so the count is checked before allocating,
        // and require throws IllegalArgumentException otherwise.
        require(size >= 0)
        val array = ByteArray(size)
        buffer.getBytes(array)
        return array
    }

    fun readShortArray(buffer: ByteBufferBase): ShortArray {
        val size = readVarInt(buffer)
        require(size >= 0)
        return ShortArray(size) { buffer.getShort() }
    }

    fun readIntArray(buffer: ByteBufferBase): IntArray {
        val size = readVarInt(buffer)
        require(size >= 0)
        return IntArray(size) { buffer.getInt() }
    }

    fun readLongArray(buffer: ByteBufferBase): LongArray {
        val size = readVarInt(buffer)
        require(size >= 0)
        return LongArray(size) { buffer.getLong() }
    }

    fun readFloatArray(buffer: ByteBufferBase): FloatArray {
        val size = readVarInt(buffer)
        require(size >= 0)
        return FloatArray(size) { buffer.getFloat() }
    }

    fun readDoubleArray(buffer: ByteBufferBase): DoubleArray {
        val size = readVarInt(buffer)
        require(size >= 0)
        return DoubleArray(size) { buffer.getDouble() }
    }

    fun readChar(buffer: ByteBufferBase): Char {
        return buffer.getShort().toInt().toChar()
    }

    fun readString(buffer: ByteBufferBase): String {
        val array = readBytes(buffer)
        return String(array, Charsets.UTF_8)
    }

    fun readStringArray(buffer: ByteBufferBase): Array<String> {
        val size = readVarInt(buffer)
        require(size >= 0)
        // Elements here are bare length-prefixed strings with no per-element tag, matching
        // writeStringArray.
        return Array(size) { readString(buffer) }
    }

    fun readObjectArray(buffer: ByteBufferBase): Array<Any?> {
        val size = readVarInt(buffer)
        require(size >= 0)
        // Each element carries its own tag and is decoded through readValue, so nested arrays,
        // sets and maps are allowed.
        return Array(size) { readValue(buffer) }
    }

    fun readSet(buffer: ByteBufferBase): Set<*> {
        val size = readVarInt(buffer)
        require(size >= 0)
        // ArraySet is presized to the stored count; an element equal to one already added is not
        // added again, so the result can hold fewer than the stored count.
        val set = ArraySet<Any?>(size)
        for (i in 0 until size) {
            set.add(readValue(buffer))
        }
        return set
    }

    fun readMap(buffer: ByteBufferBase): Map<*, *> {
        val n = readVarInt(buffer)
        require(n >= 0)
        val map = ArrayMap<Any?, Any?>(n)
        for (i in 0 until n) {
            // Kotlin evaluates the index before the assigned value, so the key is read first,
            // matching writeMap's key-then-value order. A repeated key keeps the last value read.
            map[readValue(buffer)] = readValue(buffer)
        }
        return map
    }

    //region 写入
    fun writeVarInt(buffer: ByteBufferBase, value: Int) {
        var v = value
        // While any bit above the low seven remains, the loop emits those seven bits with the
        // continuation bit set. ushr shifts in zeros, so a negative value ends after five bytes
        // instead of looping forever. For example, 300 writes 0xAC then 0x02.
        while (v and 0x7F.inv() != 0) {
            buffer.putByte((v and 0x7F or 0x80).toByte())
            v = v ushr 7
        }
        buffer.putByte(v.toByte())
    }

    fun writeBytes(buffer: ByteBufferBase, value: ByteArray) {
        // A varint length followed by the raw bytes, the layout that readBytes consumes.
        writeVarInt(buffer, value.size)
        buffer.putBytes(value)
    }

    fun writeShortArray(buffer: ByteBufferBase, value: ShortArray) {
        writeVarInt(buffer, value.size)
        for (i in value) {
            buffer.putShort(i)
        }
    }

    fun writeIntArray(buffer: ByteBufferBase, value: IntArray) {
        writeVarInt(buffer, value.size)
        for (i in value) {
            buffer.putInt(i)
        }
    }

    fun writeLongArray(buffer: ByteBufferBase, value: LongArray) {
        writeVarInt(buffer, value.size)
        for (i in value) {
            buffer.putLong(i)
        }
    }

    fun writeFloatArray(buffer: ByteBufferBase, value: FloatArray) {
        writeVarInt(buffer, value.size)
        for (i in value) {
            buffer.putFloat(i)
        }
    }

    fun writeDoubleArray(buffer: ByteBufferBase, value: DoubleArray) {
        writeVarInt(buffer, value.size)
        for (i in value) {
            buffer.putDouble(i)
        }
    }

    fun writeChar(buffer: ByteBufferBase, c: Char) {
        // Only the 16-bit code unit is stored, and readChar reverses it.
        buffer.putShort(c.code.toShort())
    }

    fun writeCharArray(buffer: ByteBufferBase, value: CharArray) {
        writeVarInt(buffer, value.size)
        for (i in value) {
            buffer.putShort(i.code.toShort())
        }
    }

    fun writeBooleanArray(buffer: ByteBufferBase, value: BooleanArray) {
        writeVarInt(buffer, value.size)
        for (i in value) {
            buffer.putBoolean(i)
        }
    }

    /**
     * Encodes UTF-8 into a scratch array sized at four bytes per char, which is an upper bound:
     * one char yields at most three bytes, and a surrogate pair of two chars yields four. The
     * method then writes the byte count as a varint followed by the bytes, the layout readString
     * expects.
     */
    fun writeString(buffer: ByteBufferBase, value: String) {
        // Fast path for ASCII characters
        var out = ByteArray(value.length * 4)
        var index = 0
        var i = 0
        val end: Int = value.length

        // Copies leading ASCII chars at one byte each and stops at the first char at or above
        // 0x80, leaving i and index there for the slow path.
        while (i < end) {
            val c0: Char = value[i]
            if (c0 < 0x80.toChar()) {
                out[index++] = c0.code.toByte()
                i++
            } else {
                break
            }
        }

        // The whole string was ASCII, so the byte count equals the char count.
        if (i == end) {
            writeVarInt(buffer, index)
            buffer.putBytes(out, 0, index)
            return
        }

        // Slow path for non-ASCII
        while (i < end) {
            val c0: Char = value[i]
            // An ASCII run in the middle of the string is copied by a tight inner loop before
            // returning to the multi-byte checks.
            if (c0 < 0x80.toChar()) {
                out[index++] = c0.code.toByte()
                i++
                while (i < end) {
                    val c1 = value[i]
                    if (c1 < 0x80.toChar()) {
                        out[index++] = c1.code.toByte()
                        i++
                    } else {
                        break
                    }
                }
                continue
            }
            // Chars below 0x800 take two bytes; 'é' (0xE9) gives 0xC3 0xA9.
            if (c0 < 0x800.toChar()) {
                out[index++] = (0xC0 or (c0.code shr 6)).toByte()
                out[index++] = (0x80 or (c0.code and 0x3f)).toByte()
                i++
                continue
            }
            if (c0 in '\uD800'..'\uDFFF') {
                // A low surrogate with no high one before it, a high surrogate at the end, or a
                // high surrogate not followed by a low one is written as a single '?'. Only that
                // char is consumed, so the next char is encoded on its own.
                if (c0 > '\uDBFF' || end <= i + 1 || value[i + 1] !in '\uDC00'..'\uDFFF') {
                    out[index++] = '?'.code.toByte()
                    i++
                    continue
                }
                // 0x35fdc00 equals (0xD800 shl 10) + 0xDC00 - 0x10000, so this step gives the
                // supplementary code point directly. For example, the pair 0xD83D 0xDE00 gives
                // 0x1F600, which is written as F0 9F 98 80.
                val codePoint = (c0.code shl 10) + value[i + 1].code - 0x35fdc00
                out[index++] = (0xF0 or (codePoint shr 18)).toByte()
                out[index++] = (0x80 or ((codePoint shr 12) and 0x3f)).toByte()
                out[index++] = (0x80 or ((codePoint shr 6) and 0x3f)).toByte()
                out[index++] = (0x80 or (codePoint and 0x3f)).toByte()
                i += 2
                continue
            }
            // The remaining chars, from 0x800 to 0xFFFF outside the surrogate range, take three
            // bytes; U+4E2D gives E4 B8 AD.
            out[index++] = (0xE0 or (c0.code shr 12)).toByte()
            out[index++] = (0x80 or ((c0.code shr 6) and 0x3f)).toByte()
            out[index++] = (0x80 or (c0.code and 0x3f)).toByte()
            i++
        }

        // The prefix is the UTF-8 byte count, not the char count, because readBytes uses it to
        // size the array.
        writeVarInt(buffer, index)
        buffer.putBytes(out, 0, index)
    }

    fun writeStringArray(buffer: ByteBufferBase, value: Array<String>) {
        // Strings in a string array are written without a per-element tag, matching
        // readStringArray.
        writeVarInt(buffer, value.size)
        for (i in value) {
            writeString(buffer, i)
        }
    }

    fun writeObjectArray(buffer: ByteBufferBase, value: Array<out Any?>) {
        writeVarInt(buffer, value.size)
        // Each element passes through writeValue and so carries its own tag. The same holds for
        // set elements and for map keys and values below, which readSet and readMap decode with
        // readValue.
        for (i in value) {
            writeValue(buffer, i)
        }
    }

    fun writeSet(buffer: ByteBufferBase, value: Set<*>) {
        writeVarInt(buffer, value.size)
        for (i in value) {
            writeValue(buffer, i)
        }
    }

    fun writeMap(buffer: ByteBufferBase, value: Map<*, *>) {
        writeVarInt(buffer, value.size)
        // Entries are written in the map's iteration order, each as key then value.
        for ((k, v) in value) {
            writeValue(buffer, k)
            writeValue(buffer, v)
        }
    }
    //endregion

}
