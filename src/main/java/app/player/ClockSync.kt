/*
 * Keeps an estimate of server time. A background OkHttp request fetches the server clock, and
 * later reads add the monotonic time elapsed since that fetch. Every fetch goes through
 * fetchServerTimeAsync, whose Bolts continuation stores the sample under the shared lock that
 * every read also takes. A network listener registered on first use of the object retries the
 * fetch while nothing is cached.
 */
package app.player

import android.os.SystemClock
import bolts.Continuation
import bolts.Task
import com.alibaba.fastjson.JSON
import com.bilibili.api.BiliConfig
import okhttp3.Request
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

/**
 * 时钟同步
 */
object ClockSync {

    private val lock = Any()
    /**
     * Both fields stay -1 until the first successful fetch, and -1 means there is no sample.
     */
    private var serverTime: Long = -1
    private var elapsedAtSync: Long = -1

    private val serverTimeCallable = Callable<Long> { ServerTimeFetcher.fetchServerTime() }

    init {
        NetworkMonitor.getInstance().addListener(object : NetworkMonitor.NetworkChangeListener {
            override fun onNetworkChanged(netState: Int) {
                synchronized(lock) {
                    // Refetches only when nothing is cached and the new state is anything other
                    // than 3; once a sample exists, network changes do nothing.
                    if (serverTime == -1L && netState != 3) {
                        fetchServerTimeAsync()
                    }
                }
            }
        })
    }

    /**
     * 获得服务器时间
     * 优先返回已缓存的服务器时间
     * 如果本地没有缓存服务器时间，则会尝试同步一次
     */
    @JvmStatic
    fun getServerTimeAsync(): Task<Long> {
        val cached = getCachedServerTime()
        return if (cached == -1L) {
            fetchServerTimeAsync()
        } else {
            Task.forResult(cached)
        }
    }

    /**
     * 从服务器获得服务器时间
     */
    @JvmStatic
    fun fetchServerTimeAsync(): Task<Long> {
        // onSuccess runs ServerTimeUpdater only when the fetch finished without error, so a failed
        // request leaves the cache unchanged and the returned task carries the exception.
        return Task.callInBackground(serverTimeCallable).onSuccess(ServerTimeUpdater)
    }

    /**
     * 获得缓存的服务器时间，没有缓存时返回 -1
     */
    @JvmStatic
    fun getCachedServerTime(): Long {
        synchronized(lock) {
            if (serverTime == -1L || elapsedAtSync == -1L) {
                return -1
            }
            // elapsedRealtime is monotonic, so changing the device wall clock does not shift the
            // result; a sample of 50110 taken at elapsed 1210 reads as 53110 at elapsed 4210.
            val now = SystemClock.elapsedRealtime()
            return serverTime + (now - elapsedAtSync)
        }
    }

    private object ServerTimeUpdater : Continuation<Long, Long> {

        override fun then(task: Task<Long>): Long {
            synchronized(lock) {
                serverTime = task.result
                elapsedAtSync = SystemClock.elapsedRealtime()
            }
            return serverTime
        }
    }

    /**
     * 获得服务器时间
     * 优先返回已缓存的服务器时间
     *
     * @return 如果本地没有缓存服务器时间，则会返回本地时间
     */
    @JvmStatic
    fun getServerTimeOrLocal(): Long {
        synchronized(lock) {
            if (serverTime == -1L || elapsedAtSync == -1L) {
                // Unlike getCachedServerTime, this falls back to the device wall clock instead of
                // returning -1.
                return System.currentTimeMillis()
            }
            val now = SystemClock.elapsedRealtime()
            return serverTime + (now - elapsedAtSync)
        }
    }

    /**
     * 工具类
     * 从服务器获得当前时间
     */
    private object ServerTimeFetcher {

        fun fetchServerTime(): Long {
            val client = HttpClientHolder.newBuilder()
                .connectTimeout(6, TimeUnit.SECONDS)
                .readTimeout(6, TimeUnit.SECONDS)
                .build()
            val request = Request.Builder()
                .url("http://api.service.example/x/report/click/now")
                .header("User-Agent", BiliConfig.getUserAgent())
                .build()
            // 按往返时间的一半估算传输延迟
            val clientStart = SystemClock.elapsedRealtime()
            val delay: Long
            // execute blocks the Bolts background thread, and use closes the response on both
            // return and throw; a non-200 code or a null body throws, so the task faults.
            client.newCall(request).execute().use { response ->
                if (response.code() != 200) {
                    throw IllegalStateException("unexpected http code :" + response.code())
                }
                val body = response.body() ?: throw IllegalStateException("unexpected null body")
                val clientEnd = SystemClock.elapsedRealtime()
                // Example: clientStart 1000 and clientEnd 1200 give a delay of 100 ms, so a server
                // value of 50 seconds becomes 50000 + 100 = 50100.
                delay = (clientEnd - clientStart) / 2
                val jsObj = JSON.parseObject(body.string())
                val serverTime = jsObj.getJSONObject("data").getLongValue("now") * 1000 + delay
                // Continuing the example, parsing that ends at elapsed 1210 adds 10 ms, giving
                // 50110.
                val serverEnd = SystemClock.elapsedRealtime()
                // 补上本地的处理耗时
                return serverTime + (serverEnd - clientEnd)
            }
        }
    }
}
