/*
 * Blocks until at least byteCount bytes are buffered, or throws when the stream ends first.
 */
package com.bilibili.comm.bbc.protocol

import java.io.IOException
import okio.BufferedSource
import okio.Okio
import okio.Source

@Throws(IOException::class)
internal fun Source.require(byteCount: Long) {
    (this as? BufferedSource ?: Okio.buffer(this)).require(byteCount)
}
