/*
 * Reads and writes a region of a file mapped into native memory through NativeBridge peek and poke
 * calls. Each call passes ref.address together with a position from advance, reserve or reserveAt.
 * Unlike ArrayByteBuffer, no offset is added to these positions. Floats, doubles and booleans use
 * the same bit-pattern and single-byte encodings as the array version. After close releases the
 * mapping through NativeRef, every access throws IOException from ref.address.
 */
package app.player

import com.bilibili.lib.blkv.internal.NativeBridge
import java.io.FileDescriptor
import java.io.IOException

class NativeByteBuffer(private val ref: NativeRef) : BoundedByteBuffer(ref.offset, ref.size) {

    /**
     * Maps size bytes of the descriptor starting at offset; a mapping failure comes out of the
     * constructor as IOException.
     */
    @Throws(IOException::class)
    constructor(fd: FileDescriptor, offset: Int, size: Int, readOnly: Boolean, shared: Boolean) : this(
            NativeRef.map(fd, offset, size, readOnly, shared)
    )

    override val isReadOnly: Boolean
        get() = ref.readOnly

    override val isShared: Boolean
        get() = ref.shared

    /**
     * Synchronized so that two threads closing at once cannot both see a non-zero address in
     * NativeRef and release the mapping twice.
     */
    @Synchronized
    @Throws(IOException::class)
    override fun close() {
        ref.close()
    }

    @Throws(IOException::class)
    protected fun finalize() {
        close()
    }

    override fun putByte(value: Byte): ByteBufferBase {
        // ref.address is evaluated before advance(), so on a closed buffer the IOException is
        // thrown before the position moves.
        NativeBridge.pokeByte(ref.address, advance(), value)
        return this
    }

    override fun putShort(value: Short): ByteBufferBase {
        NativeBridge.pokeShort(ref.address, reserve(2), value)
        return this
    }

    override fun putInt(value: Int): ByteBufferBase {
        NativeBridge.pokeInt(ref.address, reserve(4), value)
        return this
    }

    override fun putLong(value: Long): ByteBufferBase {
        NativeBridge.pokeLong(ref.address, reserve(8), value)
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
        NativeBridge.pokeBytes(ref.address, reserve(length), bytes, offset, length)
        return this
    }

    override fun getByte(): Byte {
        return NativeBridge.peekByte(ref.address, advance())
    }

    override fun getShort(): Short {
        return NativeBridge.peekShort(ref.address, reserve(2))
    }

    override fun getInt(): Int {
        return NativeBridge.peekInt(ref.address, reserve(4))
    }

    override fun getLong(): Long {
        return NativeBridge.peekLong(ref.address, reserve(8))
    }

    override fun getBoolean(): Boolean {
        // Any non-zero byte reads as true.
        return getByte().compareTo(0.toByte()) != 0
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

    fun getBytes(bytes: ByteArray, offset: Int, length: Int): ByteBufferBase {
        // Copies length bytes starting at the current position into the destination, beginning at
        // its offset.
        NativeBridge.peekBytes(ref.address, reserve(length), bytes, offset, length)
        return this
    }

    override fun putIntAt(index: Int, value: Int): ByteBufferBase {
        // Indexed accesses take their position from reserveAt instead of the running position.
        NativeBridge.pokeInt(ref.address, reserveAt(index, 4), value)
        return this
    }

    override fun putLongAt(index: Int, value: Long): ByteBufferBase {
        NativeBridge.pokeLong(ref.address, reserveAt(index, 8), value)
        return this
    }

    override fun putBytesAt(index: Int, bytes: ByteArray, offset: Int, length: Int): ByteBufferBase {
        NativeBridge.pokeBytes(ref.address, reserveAt(index, length), bytes, offset, length)
        return this
    }

    override fun getIntAt(index: Int): Int {
        return NativeBridge.peekInt(ref.address, reserveAt(index, 4))
    }

    override fun getLongAt(index: Int): Long {
        return NativeBridge.peekLong(ref.address, reserveAt(index, 8))
    }

    override fun putBytesAt(index: Int, bytes: ByteArray): ByteBufferBase {
        return putBytesAt(index, bytes, 0, bytes.size)
    }

    fun getBytesAt(index: Int, bytes: ByteArray, offset: Int, length: Int): ByteBufferBase {
        NativeBridge.peekBytes(ref.address, reserveAt(index, length), bytes, offset, length)
        return this
    }

    override fun toString(): String {
        // Combines the NativeRef's address and origin with the base class's own description.
        return "NativeByteBuffer(ref=$ref) ${super.toString()}"
    }
}
