package base

import okio.Buffer
import okio.BufferedSource
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipFile

/**
 * Reads the channel that a packaged apk carries: the zip comment, or the ID-value pairs of the
 * APK Signing Block (which sits just before the central directory).
 */
object ApkChannelReader {

    /** The apk's zip comment, or null when it has none. */
    @JvmStatic
    @Throws(IOException::class)
    fun readChannel(apkPath: String): String? = ZipFile(apkPath).use { zip ->
        zip.comment?.trim()?.takeIf { it.isNotEmpty() }
    }

    /** The ID-value pairs of the APK Signing Block, each value as a source. */
    @JvmStatic
    @Throws(IOException::class)
    fun readIdValues(apkPath: String): Map<Int, BufferedSource> = RandomAccessFile(File(apkPath), "r").use { f ->
        val cdOffset = centralDirectoryOffset(f)
        val footer = read(f, cdOffset - 24, 24)
        if (cdOffset < 32 || String(footer.array(), 8, 16, Charsets.US_ASCII) != "APK Sig Block 42") {
            throw IOException("No APK Signing Block")
        }
        val size = footer.getLong(0)
        val pairs = read(f, cdOffset - size, (size - 24).toInt())
        val result = HashMap<Int, BufferedSource>()
        while (pairs.remaining() >= 12) {
            val length = pairs.getLong().toInt()
            if (length < 4 || length > pairs.remaining()) throw IOException("Bad ID-value pair")
            val id = pairs.getInt()
            val value = ByteArray(length - 4).also { pairs.get(it) }
            result[id] = Buffer().write(value)
        }
        result
    }

    private fun centralDirectoryOffset(f: RandomAccessFile): Long {
        // The end-of-central-directory record is 22 bytes plus a comment of up to 65535 bytes.
        val tailSize = minOf(f.length(), 22L + 65535).toInt()
        val tail = read(f, f.length() - tailSize, tailSize)
        for (i in tailSize - 22 downTo 0) {
            if (tail.getInt(i) == 0x06054b50) return tail.getInt(i + 16).toLong() and 0xFFFFFFFFL
        }
        throw IOException("Not a zip file")
    }

    private fun read(f: RandomAccessFile, offset: Long, size: Int): ByteBuffer {
        if (offset < 0 || size < 0) throw IOException("Bad offset")
        val bytes = ByteArray(size)
        f.seek(offset)
        f.readFully(bytes)
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    }
}
