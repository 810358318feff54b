/*
 * Exposes the uncompressed contents of the first entry of a zip-formatted response body as the
 * body itself, keeping the wrapped body's content type.
 */
package com.bilibili.lib.blconfig.internal

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Okio
import java.io.IOException
import java.util.zip.ZipInputStream

class ResponseBodyWrapper(private val delegate: ResponseBody) : ResponseBody() {

    private var unzipped: BufferedSource? = null

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    /**
     * -1 tells OkHttp the length is unknown, since the decompressed size isn't known in advance.
     */
    override fun contentLength(): Long {
        return -1
    }

    @Synchronized
    override fun source(): BufferedSource {
        if (unzipped == null) {
            val inputStream = ZipInputStream(delegate.byteStream())
            // Positions the stream at the first entry; an empty archive closes the stream and
            // fails with an IOException.
            if (inputStream.nextEntry == null) { // enter first entry
                inputStream.close()
                throw IOException("No entry")
            }
            unzipped = Okio.buffer(Okio.source(inputStream))
        }
        return unzipped!!
    }
}
