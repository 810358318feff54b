package com.bilibili.lib.blkv.internal

import app.player.ByteBufferBase

/**
 * Writes one tagged value (type tag first, then its payload), the layout ValueCodec.readValue
 * reads: the writer that ValueSizer.sizeAndWriter gives for the value.
 */
internal open class ValueWriter(value: Any?) : (ByteBufferBase) -> Unit {
    private val write = ValueSizer.sizeAndWriter(value).second

    override fun invoke(buffer: ByteBufferBase) = write(buffer)
}

internal class StringWriter2(value: String) : ValueWriter(value)
internal class IntWriter(value: Int) : ValueWriter(value)
internal class BooleanWriter(value: Boolean) : ValueWriter(value)
internal class ByteWriter(value: Byte) : ValueWriter(value)
internal class ShortWriter(value: Short) : ValueWriter(value)
internal class LongWriter(value: Long) : ValueWriter(value)
internal class FloatWriter(value: Float) : ValueWriter(value)
internal class DoubleWriter(value: Double) : ValueWriter(value)
internal class CharWriter(value: Char) : ValueWriter(value)
internal class IntArrayWriter(value: IntArray) : ValueWriter(value)
internal class ByteArrayWriter(value: ByteArray) : ValueWriter(value)
internal class BooleanArrayWriter(value: BooleanArray) : ValueWriter(value)
internal class LongArrayWriter(value: LongArray) : ValueWriter(value)
internal class ShortArrayWriter(value: ShortArray) : ValueWriter(value)
internal class FloatArrayWriter(value: FloatArray) : ValueWriter(value)
internal class DoubleArrayWriter(value: DoubleArray) : ValueWriter(value)
internal class CharArrayWriter(value: CharArray) : ValueWriter(value)
internal class StringArrayWriter(value: Array<String>) : ValueWriter(value)
internal class ObjectArrayWriter(value: Array<*>) : ValueWriter(value)
internal class SetWriter(value: Set<*>) : ValueWriter(value)
internal class MapWriter(value: Map<*, *>) : ValueWriter(value)
