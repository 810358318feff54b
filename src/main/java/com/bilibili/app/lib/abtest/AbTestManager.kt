/*
 * Holds one process-wide AbTestManager2 for remote experiment configuration, created by the first
 * init call and then used by clear, getSnapshot and getExperiment. Before init these calls fall
 * back: clear does nothing, getSnapshot returns an empty string and getExperiment returns a handle
 * whose variable is null.
 */
package com.bilibili.app.lib.abtest

import android.os.Looper
import com.bilibili.api.BiliConfig
import com.bilibili.api.ClientIdStore
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ServiceFactory

/**
 * AbTest 远端实验配置管理
 */
object AbTestManager {
    /**
     * Volatile because getSnapshot reads it without the lock held by init.
     */
    @Volatile
    private var initialized = false

    private lateinit var repository: AbTestManager2

    private var reporter: ((String, Array<String>) -> Unit)? = null

    private fun initApi() {
        BiliConfig.getAppSecret()
    }

    private fun assertMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw IllegalAccessException("Should only call in main thread")
        }
    }

    /**
     * device：请求中的 device 参数
     * buvidSupplier： 设备编码
     * accessKeySupplier：accesskey
     */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun init(
        device: String = "phone",
        buvidSupplier: () -> String = { ClientIdStore.getClientId() },
        accessKeySupplier: () -> String? = {
            BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey()
        },
        reporter: ((group: String, params: Array<String>) -> Unit)? = null
    ) {
        // Only the first call has any effect; later calls ignore their arguments.
        if (!initialized) {
            // Throws IllegalAccessException off the main thread, checked on the first call only.
            assertMainThread()
            initApi()
            initialized = true
            // The service is wrapped in lazy, so ServiceFactory.create runs only when the
            // repository first reads it.
            this.repository = AbTestManager2(
                device,
                buvidSupplier,
                accessKeySupplier,
                lazy { ServiceFactory.create(AbTestService::class.java) })
            this.reporter = reporter
        }
    }

    /**
     * 已初始化时触发数据更新
     */
    @JvmStatic
    @Synchronized
    fun clear() {
        if (initialized) {
            repository.update()
        }
    }

    @JvmStatic
    fun getSnapshot(): String {
        return if (initialized) repository.joinHitValues() else ""
    }

    @JvmStatic
    @Synchronized
    fun getExperiment(key: String): TestHandle {
        return if (initialized) {
            repository.openTest(key)
        } else {
            TestHandle(key).apply { variable = null }
        }
    }

}
