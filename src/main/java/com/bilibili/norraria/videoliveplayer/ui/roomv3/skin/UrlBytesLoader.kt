/*
 * Downloads a URL's whole body into memory asynchronously and reports the outcome through one of
 * two callbacks. A lazily built OkHttp client sends a request that accepts stale cached responses.
 * OkHttpCallbackAdapter routes the result either to code that buffers the stream into a byte array
 * or to the failure callback.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.skin

import app.player.ErrorReporter2
import app.player.HttpClientHolder
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

open class UrlBytesLoader {

    /**
     * Built on first use; 120 * 1000 ms gives 120-second connect, read and write timeouts.
     */
    private val okHttpClient: OkHttpClient by lazy {
        HttpClientHolder.newBuilder()
                .connectTimeout(120 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(120 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(120 * 1000, TimeUnit.MILLISECONDS)
                .build()
    }

    open fun fetchBytes(
            url: URL,
            complete: ((bytes: ByteArray) -> Unit),
            failure: ((e: Exception) -> Unit)) {

        try {
            // maxStale of Integer.MAX_VALUE days lets a cached response of any age be accepted.
            val cacheControl = CacheControl.Builder().maxStale(Integer.MAX_VALUE, TimeUnit.DAYS)
                    .build()
            val request = Request
                    .Builder()
                    .cacheControl(cacheControl)
                    .url(url)
                    .build()
            // Only network failures go to ErrorReporter2; HTTP error statuses and read errors
            // reach failure without being reported.
            okHttpClient.newCall(request)?.enqueue(OkHttpCallbackAdapter(
                    responseHandler = { _, response ->
                        if (!response.isSuccessful) {
                            response.body()?.close()
                            failure(Exception(response.message()))
                        } else {
                            val bodyStream = response.body()?.byteStream()
                            if (bodyStream != null) {
                                val output = ByteArrayOutputStream()
                                try {
                                // use closes both streams even when a read throws; that
                                // IOException then goes to failure.
                                bodyStream.use { input ->
                                    output.use {
                                        val buffer = ByteArray(4096)
                                        while (true) {
                                            // Each pass reads up to 4096 bytes; -1 ends the loop,
                                            // so an empty body gives complete a zero-length array.
                                            val bytes = input.read(buffer, 0, buffer.size)
                                            if (bytes == -1) {
                                                complete(output.toByteArray())
                                                break
                                            }
                                            output.write(buffer, 0, bytes)
                                        }
                                    }
                                }
                                } catch (e: IOException) {
                                    failure(e)
                                }
                            } else {
                                failure(Exception("body is null"))
                            }
                        }
                    },
                    failureHandler = { _, e ->
                        ErrorReporter2.report(e)
                        failure(e)
                    }))
        } catch (e: Exception) {
            // Catches errors from building or enqueuing the request, such as an unsupported URL;
            // these reach failure on the calling thread.
            ErrorReporter2.report(e)
            failure(e)
        }
    }
}
