/*
 * Fetches experiment variables from a remote service, keeps them in a map keyed by name, and
 * serves them through update and openTest. update returns the cached map until the server's expiry
 * has passed, and that wait is never less than thirty minutes. Otherwise it marks an update in
 * flight, queues the callback and sends a request whose converter turns the JSON body into a
 * TestUpdate through parseBundle. When the request ends, success merges the reply into the map
 * through mergeTests, and both success and error pass the map to each queued callback. openTest
 * records every key the app looks up and the group of each hit, and those keys decide which values
 * a later merge keeps.
 */
package com.bilibili.app.lib.abtest

import android.net.Uri
import android.os.Build
import android.util.Log
import app.player.BodyConverter
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.math.max

class AbTestManager2(
    private val device: String,
    private val buvidSupplier: () -> String,
    private val accessKeySupplier: () -> String?,
    private val api: Lazy<AbTestService>
) {

    /**
     * The write lock guards replacing tests and changing testedKeys and hitValues, and the read
     * lock guards joining hitValues.
     */
    private val rwLock = ReentrantReadWriteLock()
    private val readLock = rwLock.readLock()
    private val writeLock = rwLock.writeLock()

    /**
     * Each successful merge replaces this map with a new one rather than changing it in place.
     */
    private var tests = hashMapOf<String, TestVariable>()

    /**
     * Callbacks waiting for the request in flight; notifyUpdate runs them and then clears the
     * list.
     */
    private val pendingCallbacks = ArrayList<(Array<TestVariable>) -> Unit>()

    private val updating = AtomicBoolean(false)

    /**
     * Time the last request started, in epoch milliseconds; it starts at 0 so the first call
     * fetches.
     */
    private var lastUpdateTime = 0L

    /**
     * Expiry from the last successful reply; when it is 0, UPDATE_MIN_INTERVAL alone sets the
     * wait.
     */
    private var expireMillis = 0L

    private fun now() = System.currentTimeMillis()

    fun update(
        callback: ((Array<TestVariable>) -> Unit)? = null
    ) {
        BLog.v(LOG_TAG, "Call abtest update.")
        // 若正在更新，则在回调队列中添加待调用的回调
        if (updating.get()) {
            callback?.let { pendingCallbacks.add(it) }
            return
        }
        // 版本未过期，则直接返回缓存中的结果
        val interval = now() - lastUpdateTime
        // Example: expireMillis 600000 and a last request 20 minutes ago give a limit of
        // max(600000, 1800000) = 1800000, and 1200000 is below it, so the cached values are
        // returned.
        if (interval < max(expireMillis, UPDATE_MIN_INTERVAL)) {
            callback?.invoke(tests.values.toTypedArray())
            return
        }
        // 记录最近更新时间
        BLog.v(LOG_TAG, "Do abtest update.")
        // The time is stamped when the request starts, so a failed request also holds off the next
        // one for the full interval.
        lastUpdateTime = now()
        updating.compareAndSet(false, true)
        callback?.let { pendingCallbacks.add(it) }
        // 远程请求实验数据
        api.value.abtest(
            buvid = buvidSupplier(),
            device = device,
            accessKey = accessKeySupplier(),
            brand = Uri.encode(Build.BRAND),
            model = Uri.encode(Build.MODEL),
            osver = Uri.encode(Build.VERSION.RELEASE)
        ).setConverter(object : BodyConverter<GeneralResponse<TestUpdate>> {
            override fun convert(body: ResponseBody): GeneralResponse<TestUpdate> {
                val json = body.string()
                try {
                    val jsonObject = JSONObject(json)
                    val code = jsonObject.getInt("code")
                    val message = jsonObject.optString("message")
                    // A non-zero code gives null data; a body that is not JSON or has no integer
                    // code leaves as a RuntimeException.
                    val data = if (code != 0) {
                        null
                    } else {
                        parseBundle(jsonObject.optJSONObject("data"))
                    }
                    val response = GeneralResponse<TestUpdate>()
                    response.code = code
                    response.message = message
                    response.data = data
                    return response
                } catch (e: JSONException) {
                    throw RuntimeException(e)
                }
            }
        }).enqueue(object : ApiCallback<TestUpdate>() {
            override fun onSuccess(testBundle: TestUpdate?) {
                // A null bundle resets the expiry to 0.
                expireMillis = testBundle?.expire ?: 0
                // 在写锁中更新实验集合
                writeLock.withLock {
                    // 合并新旧集合
                    tests = TestMerger.mergeTests(testedKeys, tests, testBundle?.vars)
                }
                notifyUpdate(tests.values.toTypedArray())
            }

            override fun onError(e: Throwable?) {
                // On failure the callbacks still run, with the unchanged map.
                notifyUpdate(tests.values.toTypedArray())
                Log.w("ABTesting", "API throws exception", e)
            }

            private fun notifyUpdate(testVariables: Array<TestVariable>) {
                // The flag is cleared before the callbacks run, so a callback that calls update is
                // not queued on this finished request.
                updating.compareAndSet(true, false)
                for (notify in pendingCallbacks) {
                    notify(testVariables)
                }
                pendingCallbacks.clear()
            }
        })
    }

    /**
     * Keys passed to openTest, hits and misses alike; mergeTests keeps their current values
     * instead of non-forced server values.
     */
    private val testedKeys = HashSet<String>(8)
    private val hitValues = HashSet<String>(8)

    /**
     * The key is recorded even on a miss, so afterwards only a forced server value for it can be
     * applied; a missed key's handle has a null variable and isHit stays false.
     */
    fun openTest(key: String): TestHandle = writeLock.withLock {
        testedKeys.add(key)
        val handle = TestHandle(key)
        val variable: TestVariable? = tests[key]
        if (variable != null) {
            BLog.vfmt(LOG_TAG, "Test key=%s, hit value=%s.", key, variable.value)
            // 如果实验被命中，记录命中实验的group
            variable.group?.let { hitValues.add(it) }
        } else {
            BLog.vfmt(LOG_TAG, "Test key=%s, missed.", key)
        }
        handle.variable = variable
        handle
    }

    fun joinHitValues(): String = readLock.withLock {
        // Groups are joined with underscores in HashSet order, not in the order openTest was
        // called.
        return hitValues.joinToString("_")
    }

    private fun parseBundle(bundleData: JSONObject?): TestUpdate? {
        var updateBundle: TestUpdate? = null
        // optLong gives 0 when expire is absent, so expire is null only when bundleData is null.
        val expire = bundleData?.optLong("expire")
        val jsonArray = bundleData?.optJSONArray("vars")
        if (jsonArray != null) {
            val variables = ArrayList<TestVariable>(jsonArray.length())
            // Every element must be a JSON object, or getJSONObject throws and the converter
            // rethrows.
            for (i in 0..jsonArray.length() - 1) {
                val json = jsonArray.getJSONObject(i)
                val name = json.optString("name")
                val group = json.optString("group")
                val value = json.optString("value")
                // The opt getters turn missing fields into empty strings and a missing force into
                // 0.
                val force = json.optInt("force")
                if (name != null && value != null) {
                    val variable = TestVariable(name, value, group, force)
                    variables.add(variable)
                }
            }
            // Data without a vars array gives null, which mergeTests treats as an empty update.
            updateBundle = TestUpdate(expire, variables.toTypedArray())
        }
        return updateBundle
    }

    companion object TestMerger {
        private const val LOG_TAG = "abtest.sdk"

        private const val UPDATE_MIN_INTERVAL = 1800000L // 30分钟

        /**
         * 根据已在app内使用的tests集合、记录的tests集合以及服务器下行的tests集合，获得新的tests集合。
         *
         * @param testedKey app内使用的测试分组key集合
         * @param active 当前app内正在使用的测试分组集合
         * @param update 从服务器下行的测试分组集合
         * @return 筛选过，可以进行后续应用的测试分组集合
         */
        fun mergeTests(
            testedKey: HashSet<String>,
            active: HashMap<String, TestVariable>,
            update: Array<TestVariable>?
        ): HashMap<String, TestVariable> {
            BLog.d(LOG_TAG, "Merge input params:")
            BLog.vfmt(LOG_TAG, "testedKey: %s.", testedKey.joinToString(prefix = "[", postfix = "]") { it })
            BLog.vfmt(LOG_TAG, "active: %s.", active.values.joinToString(prefix = "[", postfix = "]") { it.toString() })
            BLog.vfmt(LOG_TAG, "update: %s.", update?.joinToString(prefix = "[", postfix = "]") { it.toString() })
            val results = HashMap<String, TestVariable>()
            // Only entries with force 1 count as forced; any other value, null included, counts as
            // non-forced.
            val (forced, reduced) = Pair(
                (update ?: emptyArray()).filter { it.force == 1 },
                (update ?: emptyArray()).filter { it.force != 1 }
            )
            // Example: testedKey {a}, active {a=1, b=1}, and update [a=2, b=2, c=2 forced] keep
            // a=1, take b=2 and add c=2, giving {a=1, b=2, c=2}.
            results.putAll(active.filterKeys { testedKey.contains(it) })
            for (variable in reduced.filterTo(mutableListOf()) { !testedKey.contains(it.name) }) {
                results[variable.name] = variable
            }
            // Forced entries are written last, so they replace even tested values, as a forced a=3
            // would replace a=1.
            for (variable in forced) {
                results[variable.name] = variable
            }
            BLog.vfmt(LOG_TAG, "Merge output: %s.", results.values.joinToString(prefix = "[", postfix = "]") { it.toString() })
            return results
        }
    }
}
