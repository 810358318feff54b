/*
 * Turns a received frame into a ByteArrayOpMessage by reading the whole body into memory,
 * gunzipping it first when the compressed flag is set.
 */
package com.bilibili.comm.bbc.protocol

import android.util.Log
import com.bilibili.comm.bbc.ByteArrayOpMessage
import okio.GzipSource
import okio.Okio
import okio.Source

/**
 * Message decoder for BBC server response
 *
 */
object ResponseDecoder : Decoder<ByteArrayOpMessage> {

    override fun decode(message: MessageFrame): ByteArrayOpMessage {
        val contentLength = message.header.contentLength
        // Bodies over one million bytes are only logged; they are still read in full.
        if (contentLength > 1000000) {
            Log.w(
                "Bbc",
                "Server pushes a large message for op ${message.header.op}"
            )
        }
        // A zero-length body yields an empty array without reading from the source.
        val bytes: ByteArray = if (contentLength == 0) {
            ByteArray(0)
        } else {
            val bodySource: Source = if (message.header.compressed) {
                GzipSource(message.body)
            } else {
                message.body
            }
            Okio.buffer(bodySource)
                .readByteArray()
        }
        return ByteArrayOpMessage(
            message.header.op,
            message.header.contentType.toInt(),
            bytes
        )
    }
}
