/*
 * Sends one APM event to a fixed report endpoint as a binary HTTP POST. It encodes the event, then
 * makes a synchronous call on a shared client, so the calling thread blocks until the request
 * finishes or times out. Failures from encoding or from the network are only logged and never
 * reach the caller.
 */
package tv.danmaku.bili.report.platform.misaka.apm.internal.http

import app.player.ApmEvent
import app.player.ApmEventEncoder
import app.player.HttpClientHolder
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.EventListener
import tv.danmaku.android.log.BLog
import java.util.concurrent.TimeUnit

/**
 * The client is built once, on first access through `client`, with 60-second connect, write and
 * read timeouts and no event listener.
 */
private val clientLazy = lazy {
    HttpClientHolder.newBuilder()
            .connectTimeout(60_000, TimeUnit.MILLISECONDS)
            .writeTimeout(60_000, TimeUnit.MILLISECONDS)
            .readTimeout(60_000, TimeUnit.MILLISECONDS)
            .eventListener(EventListener.NONE)
            .build()
}

private val client
    get() = clientLazy.value

internal object ApmPoster {
    fun post(apmEvent: ApmEvent) {
        try {
            // Exceptions from encoding are caught here, and the message is logged at verbose
            // level.
            postBytes(ApmEventEncoder.toByteArray2(apmEvent))
        } catch (e: Exception) {
            BLog.v("misaka.apm.poster", e.message)
        }

    }
}

private fun postBytes(bs: ByteArray) {
    val body = RequestBody.create(MediaType.parse("application/octet-stream"), bs)
    val request = Request.Builder().url("https://apm.example/misaka/report")
            .post(body).build()

    // The response is kept outside the try block so that the finally block can close it even when
    // logging the status throws.
    var response: Response? = null
    try {
        response = client.newCall(request).execute()
        BLog.vfmt("misaka.apm.poster", "Post result %d.", response!!.code())
    } catch (e: Exception) {
        BLog.vfmt("misaka.apm.poster", "Post exception %s.", e.message)
    } finally {
        response?.close()
    }
}
