/*
 * Turns a frame into a JSON op message by reading its whole body as UTF-8 text, gunzipping first
 * when the header marks it compressed.
 */
package com.bilibili.comm.bbc.protocol

import android.util.Log
import com.bilibili.comm.bbc.JsonOpMessage
import java.io.IOException
import okio.GzipSource
import okio.Okio
import okio.Source
import org.json.JSONException

object JsonMessageDecoder : MessageDecoder {

    @Throws(IOException::class)
    override fun decode(message: MessageFrame): JsonOpMessage {
        val contentLength = message.header.contentLength
        // Oversized bodies are only logged; the full body is still read into memory below.
        if (contentLength > 1000000) {
            Log.w("Bbc", "Server pushes a large message for op " + message.header.op)
        }
        var body = ""
        // A zero length skips reading, so the message is built with an empty body.
        if (contentLength != 0) {
            val source: Source = if (message.header.compressed) {
                GzipSource(message.body)
            } else {
                message.body
            }
            body = Okio.buffer(source).readByteString().utf8()
        }
        // JSON parse errors are rethrown as IOException, so callers handle a single failure type.
        try {
            return JsonOpMessage(message.header.op, body)
        } catch (e: JSONException) {
            throw IOException("decode json failed", e)
        }
    }
}
