/*
 * Serves mini-app info and global runtime limits from one singleton. App-info calls go to
 * AppInfoRepository with the current Application. Global limits come first from the value config
 * and otherwise from the server or the preferences cache. LimitationMapper writes each server
 * result into the same preferences that getGlobalConfig reads, so the synchronous getter sees the
 * last fetched limits. Demo builds skip the value config.
 */
package com.bilibili.lib.fasthybrid.packages.config

import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.RuntimeLimitation
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.getSmallAppPrefs
import com.bilibili.lib.fasthybrid.utils.toIoObservable
import rx.Observable

object AppConfigManager : AppConfigSource {

    /**
     * Shared with LimitationMapper, which writes the fetched limits under this key;
     * getGlobalConfig reads them back.
     */
    internal const val KEY_APPS_CONF = "apps_configuration"
    private const val KEY_RES_CONFIG = "miniapp.global_config"
    private const val FUNC_LOAD_FAWKES = "LoadFawkesData"
    private const val TYPE_GLOBAL_CONFIG = "global_config"

    /**
     * Lazy so the Application is only needed at first use; a null Application at that point
     * throws.
     */
    private val spLazy = lazy {
        BiliContext.getApplication()!!.getSmallAppPrefs("apps_conf")
    }

    internal fun getSharedPreferences() = spLazy.value

    private val apiServiceLazy = lazy { SmallAppReporter.createService(ApiService::class.java, "") }
    private fun getApiService() = apiServiceLazy.value

    fun observeAppInfoByJump(jumpParam: JumpParam): Observable<AppInfo> {
        val app = BiliContext.getApplication()!!
        return AppInfoRepository.fetchAppInfoForJump(app, jumpParam)
    }

    override fun observeAppInfo(clientId: String, debugType: Int): Observable<AppInfo> {
        val app = BiliContext.getApplication()!!
        return AppInfoRepository.fetchAppInfo(app, clientId, debugType, null)
    }

    override fun findAppInfo(clientId: String, allowBuiltin: Boolean): AppInfo? {
        val app = BiliContext.getApplication()!!
        return AppInfoRepository.getCachedAppInfo(app, clientId, allowBuiltin)
    }

    override fun getAllAppInfos(): List<AppInfo> = AppInfoRepository.getAllAppInfos()

    /**
     * The local value config wins, and the network is used only when it is absent or unparsable.
     * Demo builds always hit the network.
     */
    override fun observeGlobalConfig(): Observable<RuntimeLimitation> {
        if (!HybridEnv.isDemoApp) {
            parseResourceLimitation()?.let {
                return Observable.just(it)
            }
        }
        return getApiService().getAppsConfig().toIoObservable().map(LimitationMapper)
    }

    override fun getGlobalConfig(): RuntimeLimitation {
        if (!HybridEnv.isDemoApp) {
            parseResourceLimitation()?.let {
                return it
            }
        }
        // With nothing cached, fastjson yields null for null text and the built-in defaults are
        // returned; a malformed cached string throws here rather than falling back.
        return JSON.parseObject(getSharedPreferences().getString(KEY_APPS_CONF, null),
                RuntimeLimitation::class.java) ?: RuntimeLimitation.createDefault()
    }

    override fun observeAppInfoErrors(): Observable<InfoError> =
            AppInfoRepository.getFetchErrors().map(ErrorInfoMapper)

    override fun updateAppEnabled(clientId: String, newEnabled: Boolean) {
        val app = BiliContext.getApplication()!!
        AppInfoRepository.removeAppInfo(app, clientId, newEnabled)
    }

    /**
     * Returns null when the key is missing without reporting anything; only parse or cast failures
     * are reported before null is returned.
     */
    private fun parseResourceLimitation(): RuntimeLimitation? {
        //读取全局配置
        try {
            return JSON.parseObject(BLConfig.getValueConfig()[KEY_RES_CONFIG] as String?,
                    RuntimeLimitation::class.java)
        } catch (t: Throwable) {
            SmallAppReporter.reportEvent(FUNC_LOAD_FAWKES, TYPE_GLOBAL_CONFIG, msg = t.message)
        }
        return null
    }
}
