/*
 * A zero-size source that reports end of stream on every read, never times out, and has nothing to
 * release on close.
 */
package com.bilibili.comm.bbc.protocol

import okio.Buffer
import okio.Timeout

object EmptySource : SizedSource(0) {

    override fun read(sink: Buffer?, byteCount: Long): Long {
        return -1
    }

    override fun timeout(): Timeout {
        return Timeout.NONE
    }

    override fun close() {}

}
