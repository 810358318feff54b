/*
 * Runs a sampled, config-driven HTTP probe of one URL and reports the result through MisakaApm.
 * Five seconds after scheduling, a background task reads the settings from BLConfig, times a
 * single request and reports the code, duration and any error.
 */
package app.player

import android.support.annotation.WorkerThread
import bolts.Continuation
import bolts.Task
import com.bilibili.lib.blconfig.BLConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.EventListener
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm

object StartupTracker {
    // Runs the configured CDN test once the scheduled delay has elapsed.
    private object TestRunner : Continuation<Void, Unit> {
        override fun then(task: Task<Void>) = run(task)

        fun run(task: Task<Void>) {
            runCdnTest()
        }
    }

    @JvmStatic
    fun scheduleCdnTest() {
        // continueWith runs TestRunner however the delay task completes.
        Task.delay(5000L).continueWith(TestRunner, Task.BACKGROUND_EXECUTOR)
    }

    fun runCdnTest () = runConfiguredTest()

    private fun runConfiguredTest() {
        val url = BLConfig.getValueConfig().get("cdn.test_url")
        BLog.vfmt("misaka.cdn.test", "Config with url=%s.", url)
        // With no configured URL, nothing is tested or reported.
        if (url == null) return
        // An unset enable flag counts as enabled.
        if (BLConfig.getEnabledConfig().get("cdn_test_enable") ?: true) {
            // The rate is "one in N" sampling, 100 when unset or not a number.
            val rate = BLConfig.getValueConfig().get("cdn.test_url_rate")?.toIntOrNull() ?: 100
            // A rate of 100 runs about once per 100 calls; a rate of zero or less never runs.
            if (NumberUtils.sampleOneIn(rate)) {
                // Any exception from the probe is swallowed so it does not fail the background
                // task.
                try {
                    testCdnUrl(url)
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    /**
     * Blocks on a synchronous call, so it must not run on the main thread.
     */
    @WorkerThread
    fun testCdnUrl(url: String) {
        val record = CdnTestRecord(url)

        val request = Request.Builder().url(url)

        var response: Response? = null

        val start = System.currentTimeMillis()
        record.startTime(start)

        try {
            response = buildClient().newCall(request.build()).execute()
            val code = response.code()
            // The duration comes from OkHttp's sent and received timestamps, which span from the
            // request to the response headers.
            record.code(code).duration(response.receivedResponseAtMillis() - response.sentRequestAtMillis())
            BLog.ifmt("misaka.cdn.test", "Cdn test url=%s, code=%d.", url, code)
        } catch (e: Throwable) {
            BLog.efmt("misaka.cdn.test", "Cdn test failed with exception %s.", e.toString())
            // On failure, code -1 marks the error and the duration falls back to wall-clock time
            // since start.
            record.code(-1).error(e).duration(System.currentTimeMillis() - start)
        } finally {
            response?.close()
        }

        val data = record.build().toMap()

        MisakaApm.report(100001L, data)
        MisakaApm.log(100001L, data)
    }

    private const val TEST_OUT_TIMES_TIMEOUT = 60000

    /**
     * Each call builds a fresh client with 60-second connect, write and read timeouts and no event
     * listener.
     */
    private fun buildClient(): OkHttpClient =
            HttpClientHolder.newBuilder().eventListener(EventListener.NONE).connectTimeout(TEST_OUT_TIMES_TIMEOUT.toLong(), TimeUnit.MILLISECONDS).writeTimeout(TEST_OUT_TIMES_TIMEOUT.toLong(), TimeUnit.MILLISECONDS).readTimeout(TEST_OUT_TIMES_TIMEOUT.toLong(), TimeUnit.MILLISECONDS).build()
}
