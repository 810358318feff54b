/*
 * Implements the ByteBufferBase reads and writes over a window of a caller-supplied byte array
 * that starts at offset and spans size bytes. Sequential puts and gets take their start from
 * advance (one byte) or reserve (n bytes), and the indexed variants take it from reserveAt; each
 * override adds offset to the base class's result, so the value indexes the backing array
 * directly. Multi-byte writes go through the private helpers at the end. Reads decode through the
 * imported readShort, readInt and readLong functions. Floats and doubles travel as raw bit
 * patterns through the int and long paths, and booleans as one byte of 1 or 0.
 */
package app.player

import com.bilibili.lib.blkv.internal.readInt
import com.bilibili.lib.blkv.internal.readLong
import com.bilibili.lib.blkv.internal.readShort

class ArrayByteBuffer(buffer: ByteArray, offset: Int, size: Int) : ByteBufferBase(offset, size) {
    private val bytes: ByteArray

    init {
        bytes = buffer
        // The window must fit inside the array: a 16-byte array with offset 10 and size 8 gives 18
        // > 16 and throws here, before any read or write.
        if (offset < 0 || size < 0 || offset + size > bytes.size) {
            throw IndexOutOfBoundsException();
        }
    }

    /**
     * The base class's result is shifted by the window offset, so with offset 4 a base index of 0
     * touches bytes[4]; reserve and reserveAt below apply the same shift.
     */
    override fun advance(): Int {
        return super.advance() + offset
    }

    override fun reserve(count: Int): Int {
        return super.reserve(count) + offset
    }

    override fun reserveAt(index: Int, size: Int): Int {
        return super.reserveAt(index, size) + offset
    }

    override fun putByte(value: Byte): ByteBufferBase {
        bytes[advance()] = value;
        return this
    }

    override fun putShort(value: Short): ByteBufferBase {
        // The two bytes are written by putShortAt at the absolute index from reserve(2).
        putShortAt(reserve(2), value)
        return this
    }

    override fun putInt(value: Int): ByteBufferBase {
        writeIntAt(reserve(4), value)
        return  this
    }

    override fun putLong(value: Long): ByteBufferBase {
        writeLongAt(reserve(8), value)
        return this
    }

    override fun putBoolean(value: Boolean): ByteBufferBase {
        return putByte(if (value) 1 else 0)
    }

    override fun putFloat(value: Float): ByteBufferBase {
        return putInt(java.lang.Float.floatToRawIntBits(value))
    }

    override fun putDouble(value: Double): ByteBufferBase {
        return putLong(java.lang.Double.doubleToRawLongBits(value))
    }

    override fun putBytes(bytes: ByteArray): ByteBufferBase {
        return putBytes(bytes, 0, bytes.size)
    }

    override fun putBytes(bytes: ByteArray, offset: Int, length: Int): ByteBufferBase {
        // The destination start is the absolute index that reserve(length) returns, so the copy
        // lands at the current position inside the window.
        System.arraycopy(bytes, offset, this.bytes, reserve(length), length)
        return this
    }

    override fun getByte(): Byte {
        return bytes[advance()]
    }

    override fun getShort(): Short {
        // The absolute index from reserve(2) is handed to readShort on the backing array; getInt
        // and getLong follow the same pattern with 4 and 8.
        return bytes.readShort(reserve(2))
    }

    override fun getInt(): Int {
        return bytes.readInt(reserve(4))
    }

    override fun getLong(): Long {
        return bytes.readLong(reserve(8))
    }

    override fun getBoolean(): Boolean {
        // Any non-zero byte reads as true, not only the 1 that putBoolean writes.
        return getByte() != 0.toByte()
    }

    override fun getFloat(): Float {
        return java.lang.Float.intBitsToFloat(getInt())
    }

    override fun getDouble(): Double {
        return java.lang.Double.longBitsToDouble(getLong())
    }

    override fun getBytes(bytes: ByteArray): ByteBufferBase {
        return getBytes(bytes, 0, bytes.size)
    }

    /**
     * Copies length bytes from the current position into the destination starting at its offset;
     * the one-argument overload fills the whole destination array.
     */
    fun getBytes(bytes: ByteArray, offset: Int, length: Int): ByteBufferBase {
        System.arraycopy(this.bytes, reserve(length), bytes, offset, length)
        return this
    }

    override fun putIntAt(index: Int, value: Int): ByteBufferBase {
        // Indexed writes take their position from reserveAt(index, 4) rather than from the running
        // position.
        writeIntAt(reserveAt(index, 4), value)
        return this
    }

    override fun putLongAt(index: Int, value: Long): ByteBufferBase {
        writeLongAt(reserveAt(index, 8), value)
        return this
    }

    override fun putBytesAt(index: Int, bytes: ByteArray, offset: Int, length: Int): ByteBufferBase {
        System.arraycopy(bytes, offset, this.bytes, reserveAt(index, length), length)
        return this
    }

    override fun getIntAt(index: Int): Int {
        return bytes.readInt(reserveAt(index, 4))
    }

    override fun getLongAt(index: Int): Long {
        return bytes.readLong(reserveAt(index, 8))
    }

    override fun putBytesAt(index: Int, bytes: ByteArray): ByteBufferBase {
        return putBytesAt(index, bytes, 0, bytes.size)
    }

    fun getBytesAt(index: Int, bytes: ByteArray, offset: Int, length: Int): ByteBufferBase {
        System.arraycopy(this.bytes, reserveAt(index, length), bytes, offset, length)
        return this
    }

    // Little-endian writes straight into the backing array.
    private fun putShortAt(index: Int, value: Short) {
        bytes[index] = (value.toInt() and 0xFF).toByte()
        bytes[index + 1] = (value.toInt() ushr 8 and 0xFF).toByte()
    }

    private fun writeIntAt(index: Int, value: Int) {
        // Example: 0x01020304 is stored as 04, 03, 02, 01 at index through index + 3.
        bytes[index] = (value and 0xFF).toByte()
        bytes[index + 1] = (value ushr 8 and 0xFF).toByte()
        bytes[index + 2] = (value ushr 16 and 0xFF).toByte()
        bytes[index + 3] = (value ushr 24 and 0xFF).toByte()
    }

    private fun writeLongAt(index: Int, value: Long) {
        // The same pattern over eight bytes: the lowest byte goes first, and the shift by 56 puts
        // the top byte at index + 7.
        bytes[index] = (value and 0xFF).toByte()
        bytes[index + 1] = (value ushr 8 and 0xFF).toByte()
        bytes[index + 2] = (value ushr 16 and 0xFF).toByte()
        bytes[index + 3] = (value ushr 24 and 0xFF).toByte()
        bytes[index + 4] = (value ushr 32 and 0xFF).toByte()
        bytes[index + 5] = (value ushr 40 and 0xFF).toByte()
        bytes[index + 6] = (value ushr 48 and 0xFF).toByte()
        bytes[index + 7] = (value ushr 56 and 0xFF).toByte()
    }
}
