package app.player

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import tv.danmaku.android.log.BLog

// gRPC message frame: uncompressed flag byte, 4-byte big-endian length, payload.
fun encodeFrame(payload: ByteArray): ByteArray {
    val os = ByteArrayOutputStream()
    os.write(byteArrayOf(0))
    // The length counts payload bytes only. A 3-byte payload gives header 00 00 00 00 03, 8 bytes
    // in all.
    os.write(intToBytes(payload.size, 4))
    os.write(payload)
    return os.toByteArray()
}

// Skips the 5-byte frame header; a body too short to hold one is passed on unchanged.
fun decodeFrame(frame: ByteArray): InputStream {
    // A 5-byte body, a header with an empty payload, yields an empty stream.
    if (frame.size < 5) {
        BLog.efmt("brpc.http1body", "Error brpc http 1.1 response body size %d.", frame.size)
        return ByteArrayInputStream(frame)
    }
    // An 8-byte body yields a stream over bytes 5 to 7.
    return ByteArrayInputStream(frame, 5, frame.size - 5)
}

private fun intToBytes(value: Int, size: Int): ByteArray {
    return ByteBuffer.allocate(size)
        .order(ByteOrder.BIG_ENDIAN)
        .putInt(value).array()
}
