/*
 * Adapts an upload to Retrofit's Call interface on top of OkHttp. execute builds the request once,
 * creates the OkHttp call and parses the JSON body; enqueue runs execute on the OkHttp
 * dispatcher's threads and hands the result to the given executor. Cancellation is tracked both in
 * a flag and on the OkHttp call.
 */
package com.bilibili.bfs

import com.alibaba.fastjson.JSON
import java.io.Closeable
import java.io.EOFException
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import okhttp3.Request
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class UploadCall(
    private val upload: UploadRequest,
    private val executor: Executor
) : Call<BfsResponse> {

    /**
     * Built on first use and then reused, so the access key supplier runs once per UploadCall.
     */
    private val request: Request by lazy(LazyThreadSafetyMode.NONE) { buildRequest(upload) }

    @Volatile
    private var call: okhttp3.Call? = null

    @Volatile
    private var canceled = false

    override fun enqueue(callback: Callback<BfsResponse>?) {
        getHttpClient().dispatcher().executorService().execute {
            try {
                val response = execute()
                // Callbacks are dropped once the call is canceled, even if a response already
                // arrived.
                if (callback != null && !isCanceled()) {
                    executor.execute {
                        callback.onResponse(this@UploadCall, response)
                    }
                }
            } catch (t: Exception) {
                if (callback != null && !isCanceled()) {
                    executor.execute {
                        callback.onFailure(this@UploadCall, t)
                    }
                }
            } finally {
                // The image body is closed after either outcome, only if it implements Closeable;
                // errors from close are ignored.
                val image = upload.image
                if (image is Closeable) {
                    try {
                        image.close()
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }

    /**
     * False until execute has created the OkHttp call.
     */
    override fun isExecuted() = call?.isExecuted() ?: false

    override fun clone(): Call<BfsResponse> {
        throw UnsupportedOperationException("unsupported clone")
    }

    override fun isCanceled() = canceled || (call?.isCanceled() ?: false)

    override fun cancel() {
        // The flag is set first so a cancel that comes before the OkHttp call exists still
        // applies: execute checks it right after creating the call.
        canceled = true
        call?.cancel()
    }

    override fun request(): Request = this.request

    @Throws(IOException::class, RuntimeException::class)
    override fun execute(): Response<BfsResponse> {
        val response = getHttpClient().newCall(request).also {
            call = it
            if (canceled) it.cancel()
        }
        return parseResponse(response)
    }

    override fun toString(): String = "Call(request=${request()}, isExecuted=${isExecuted()})"

    @Throws(IOException::class)
    private fun parseResponse(response: okhttp3.Call): Response<BfsResponse> {
        // The status check runs before the cancel check, so a non-200 reply reports its status
        // even on a canceled call; both early exits close the body.
        val body = response.execute()
        val originalBody = body.body() ?: throw EOFException("Unexpected empty response body")
        if (body.code() != 200) {
            body.close()
            throw IllegalStateException("Unexpected status code ${body.code()}")
        }
        if (response.isCanceled()) {
            body.close()
            throw CancellationException("cancelled")
        }
        val text = originalBody.use {
            originalBody.string()
        }
        // The parsed BfsResponse is wrapped with the raw OkHttp response; a 200 reply carrying a
        // nonzero code still arrives here as a Retrofit success, with success false.
        return Response.success(JSON.parseObject(text).toResponse(), body)
    }
}
