/*
 * Wraps LiveData observation so subclasses implement process, while onChanged times each call and
 * catches anything it throws. After process returns normally, the elapsed milliseconds are logged
 * under the alias at debug or info level, depending on LiveLog settings. A throwable from process
 * goes to errorBlock first, then is logged as an error.
 */
package com.bilibili.norraria.arch

import android.arch.lifecycle.Observer
import android.os.SystemClock
import app.player.LiveLog
import tv.danmaku.android.log.BLog

abstract class SafeObserver<T>(private val alias: String,
                               private var errorBlock: (Throwable) -> Unit) : Observer<T> {

    override fun onChanged(t: T?) {
        // elapsedRealtime is monotonic, so the measured duration is unaffected by wall-clock
        // changes.
        val start = SystemClock.elapsedRealtime()
        try {
            process(t)

            val end = SystemClock.elapsedRealtime()
            if (LiveLog.isForceLog()) {
                val message = try {
                    "$alias time: ${end - start}"
                } catch (ex: Exception) {
                    BLog.e("LiveLog", "getLogMessage", ex)
                    null
                }
                BLog.d("SafeMutableLiveData", message ?: "")
            } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "$alias time: ${end - start}"
                } catch (ex: Exception) {
                    BLog.e("LiveLog", "getLogMessage", ex)
                    null
                }
                BLog.i("SafeMutableLiveData", message ?: "")
            }
        } catch(e: Throwable) {
            // Catching Throwable keeps an observer failure from propagating into the LiveData
            // dispatch.
            errorBlock.invoke(e)
            if (LiveLog.isLevelEnabled(1)) {
                val message = try {
                    "$alias: onChanged error"
                } catch (ex: Exception) {
                    BLog.e("LiveLog", "getLogMessage", ex)
                    null
                }
                BLog.e("SafeMutableLiveData", message ?: "", e)
            }
        }

    }

    abstract fun process(t: T?)
}
