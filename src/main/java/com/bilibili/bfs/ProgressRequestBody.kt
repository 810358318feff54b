/*
 * Wraps an OkHttp request body so that writing it reports upload progress. writeTo sends the
 * wrapped body through a counting stream that feeds a ProgressTracker. The content type and the
 * length pass through unchanged.
 */
package com.bilibili.bfs

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink
import okio.Okio

class ProgressRequestBody(private val body: RequestBody, private val listener: ProgressListener?) : RequestBody() {
    override fun contentType(): MediaType? {
        return body.contentType()
    }

    @Throws(IOException::class)
    override fun contentLength(): Long {
        return body.contentLength()
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // With no listener, the body is written straight to the sink and no counting happens.
        if (listener == null) {
            body.writeTo(sink)
            return
        }

        val outputStream = sink.outputStream()
        val tracker = ProgressTracker(listener, contentLength())
        val out = Okio.buffer(Okio.sink(ProgressOutputStream(outputStream, tracker)))
        body.writeTo(out)
        // Pushes bytes still held in the okio buffer through the counting stream before writeTo
        // returns.
        out.flush()
    }
}
