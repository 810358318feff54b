/*
 * A Runnable that requests the buvid from the server and hands a non-blank result to the callback.
 * On any exception it re-posts itself to FingerprintHttpClient.handler after the shared backoff
 * delay, for at most three attempts in total.
 */
package com.bilibili.lib.biliid.internal.fingerprint.sync.http

import tv.danmaku.android.log.BLog

class FingerprintPostTask (
    private val accessKey: String?,
    private val jsonBody: String,
    private val callback: (String) -> Unit
) : Runnable {

    private var retryCount = 0
    private val backoff: ExponentialBackoff = BackoffHolder.backoff

    override fun run() {
        try {
            val buvidServer = FingerprintHttpClient.fetchBuvidServer(accessKey, jsonBody)
            BLog.ifmt("biliid.httpposter", "Fingerprint buvidServer returns %s.", buvidServer)
            // A null or blank reply ends the task without calling back or retrying.
            if (buvidServer.isNullOrBlank()) {
                return
            }
            // The callback runs inside the try, so an exception it throws also counts as a failed
            // attempt.
            callback(buvidServer)
        } catch (e: Throwable) {
            BLog.efmt("biliid.httpposter", "Sync buvidServer exception, message=%s.", e.message)
            // Failures 1 and 2 schedule another run; the third leaves retryCount at 3 and the task
            // stops.
            retryCount++
            if (retryCount < 3) {
                BLog.vfmt("biliid.httpposter", "Retry with retry=%d.", retryCount)
                FingerprintHttpClient.handler.postDelayed(this, backoff.nextDelay().toLong())
            }
        }
    }
}
