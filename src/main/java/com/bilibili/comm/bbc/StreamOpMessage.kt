/*
 * Sends a message body of a stated length read from an okio Source. encode gives client-side
 * messages the same body source on every call and gives server-received ones an empty source.
 */
package com.bilibili.comm.bbc

import com.bilibili.comm.bbc.protocol.EmptySource
import com.bilibili.comm.bbc.protocol.FixedLengthSource
import com.bilibili.comm.bbc.protocol.SizedSource
import okio.Source

class StreamOpMessage @JvmOverloads constructor(
    override val op: Int,
    override val contentType: Int,
    private val bodyLength: Int,
    _source: Source,
    override val isFromServer: Boolean = false,
) : OpMessage() {

    /**
     * The source is wrapped once at construction, and the third argument is true only for
     * client-side messages.
     */
    private val stream = FixedLengthSource(bodyLength, _source, !isFromServer)

    override val body get() = stream

    override fun encode(): SizedSource {
        return if (isFromServer) {
            EmptySource
        } else {
            body
        }
    }
}
