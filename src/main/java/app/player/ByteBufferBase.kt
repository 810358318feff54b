/*
 * Tracks a cursor over a window of size bytes starting at offset, keeping 0 <= position <= limit
 * <= size. Subclasses do the actual reads and writes. They call reserve or advance to claim bytes
 * at the cursor and reserveAt for absolute indices, so the bounds checks are made here.
 */
package app.player

abstract class ByteBufferBase internal constructor(internal val offset: Int, val size: Int) {
    protected var mark: Int = -1
        private set

    @get:JvmName("position")
    var position: Int = 0
        set(value) {
            // Any position outside 0..limit is rejected rather than clamped.
            if (value > limit || value < 0) {
                throw IllegalArgumentException("Bad position $value/$limit")
            }
            field = value
        }

    @get:JvmName("limit")
    var limit: Int = size
        set(value) {
            if (value > size || value < 0) {
                throw IllegalArgumentException("Bad limit $value/$size")
            }
            field = value
            // Shrinking the limit pulls position down to it and drops any mark beyond it. For
            // example, position 8 with limit set to 5 leaves position at 5.
            if (position > value) {
                position = value
            }
            if (mark > value) {
                mark = -1
            }
        }

    protected fun peekPosition() = position
    protected fun limitValue() = limit

    @get:JvmName("remaining")
    val remaining get() = limit - position

    @get:JvmName("hasRemaining")
    val hasRemaining get() = position < limit

    // 前进 nb 个字节，返回前进前的位置
    open fun reserve(nb: Int): Int {
        // Returns the start of the claimed range. For example, with position 4 and limit 10,
        // reserve(4) returns 4 and moves position to 8, while reserve(7) throws and leaves
        // position at 4.
        val pos = position
        if (remaining < nb) {
            throw IndexOutOfBoundsException("position/limit: $position/$limit, but require $nb")
        }
        position += nb
        return pos
    }

    // 返回当前位置并前进一个字节
    open fun advance(): Int {
        if (!hasRemaining) {
            throw IndexOutOfBoundsException("position/limit: $position/$limit")
        }
        return position++
    }

    open fun reserveAt(index: Int, nb: Int): Int {
        // Checks index + nb <= limit without moving position. It is written as nb > limit - index,
        // so a large index plus nb cannot overflow. With limit 10, index 6 and nb 4 passes, but nb
        // 5 throws.
        if (index < 0 || nb > limit - index) {
            throw IndexOutOfBoundsException("index=$index out of bounds (limit=$limit, nb=$nb)")
        }
        return index
    }

    fun clear(): ByteBufferBase {
        // Position is reset before limit, so the limit setter has nothing to clamp.
        position = 0
        limit = size
        mark = -1
        return this
    }

    abstract fun putDouble(value: Double): ByteBufferBase
    abstract fun putFloat(value: Float): ByteBufferBase
    abstract fun putLong(value: Long): ByteBufferBase
    abstract fun putInt(value: Int): ByteBufferBase
    abstract fun putShort(value: Short): ByteBufferBase
    abstract fun putByte(value: Byte): ByteBufferBase
    abstract fun putBoolean(value: Boolean): ByteBufferBase
    abstract fun putBytes(bytes: ByteArray): ByteBufferBase
    abstract fun putBytes(bytes: ByteArray, index: Int, nb: Int): ByteBufferBase

    abstract fun putIntAt(index: Int, value: Int): ByteBufferBase
    abstract fun putLongAt(index: Int, value: Long): ByteBufferBase
    abstract fun putBytesAt(index: Int, bytes: ByteArray): ByteBufferBase
    abstract fun putBytesAt(index: Int, bytes: ByteArray, position: Int, nb: Int): ByteBufferBase

    abstract fun getBoolean(): Boolean
    abstract fun getByte(): Byte
    abstract fun getShort(): Short
    abstract fun getInt(): Int
    abstract fun getLong(): Long
    abstract fun getFloat(): Float
    abstract fun getDouble(): Double
    abstract fun getBytes(bytes: ByteArray): ByteBufferBase

    abstract fun getIntAt(index: Int): Int
    abstract fun getLongAt(index: Int): Long
}
