/*
 * Meant for RxJava 1 retryWhen. Each error from the source becomes a delayed timer emission, which
 * resubscribes to the source. Once more than maxRetries errors have arrived, the error itself is
 * passed on.
 */
package com.bilibili.norraria.videoliveplayer.ui.utils

import java.util.concurrent.TimeUnit
import rx.Observable
import rx.functions.Func1
import tv.danmaku.android.log.BLog

class RetryWithDelay(private val maxRetries: Int, private val retryDelayMillis: Int) :
        Func1<Observable<out Throwable>, Observable<*>> {
    /**
     * The count belongs to the instance and is never reset, so one instance allows maxRetries
     * retries in total across all uses. With maxRetries = 2, the third error ends the stream.
     */
    private var retryCount: Int = 0
    val tag = "RetryWithDelay"

    override fun call(attempts: Observable<out Throwable>): Observable<*> {
        return attempts.flatMap { throwable ->
            retryCount++
            return@flatMap if (retryCount <= maxRetries) {
                BLog.i(tag, "get error, it will try after $retryDelayMillis millisecond, retry count $retryCount")
                Observable.timer(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
            } else {
                Observable.error(throwable)
            }
        }
    }
}
