/*
 * Wraps a byte array as a heap-backed buffer; the defaults cover the whole array.
 */
package app.player

internal fun ByteArray.wrap(offset: Int = 0, size: Int = this.size): ByteBufferBase {
    return ArrayByteBuffer(this, offset, size)
}
