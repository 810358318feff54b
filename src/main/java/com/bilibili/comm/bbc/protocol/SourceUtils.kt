package com.bilibili.comm.bbc.protocol

import java.io.IOException
import okio.BufferedSource
import okio.Okio
import okio.Source

object SourceUtils {
    /**
     * Reads and drops byteCount bytes of the source. Throws EOFException if it ends before.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun discard(source: Source, byteCount: Long) {
        (source as? BufferedSource ?: Okio.buffer(source)).skip(byteCount)
    }
}
