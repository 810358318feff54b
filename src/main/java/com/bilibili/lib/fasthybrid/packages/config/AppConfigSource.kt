package com.bilibili.lib.fasthybrid.packages.config

import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.RuntimeLimitation
import rx.Observable

/**
 * The APIs for fetching and updating runtime configurations
 *
 * @see AppConfigManager
 */
interface AppConfigSource {
    /**
     * Get an observable for fetching [InfoError]
     *
     * [InfoError] notifies an error during fetching [AppInfo]
     */
    fun observeAppInfoErrors(): Observable<InfoError>

    /**
     * Update local configuration whether an app is enabled
     *
     * @param clientId client_id for the miniapp
     * @param newEnabled true to enable, false otherwise.
     */
    fun updateAppEnabled(clientId: String, newEnabled: Boolean)

    /**
     * Observe for fetched [someMiniApp.appInfo][AppInfo]
     *
     * @param clientId client_id for the miniapp
     */
    fun observeAppInfo(clientId: String, debugType: Int = -1): Observable<AppInfo>

    /**
     * Find the [AppInfo]
     * @param clientId client_id for the miniapp
     * @param allowBuiltin whether a builtin app may be used
     */
    fun findAppInfo(clientId: String, allowBuiltin: Boolean): AppInfo?

    /**
     * Get a list containing all valid [AppInfo]s
     */
    fun getAllAppInfos(): List<AppInfo>

    /**
     * Get the configured, cached or default [com.bilibili.lib.fasthybrid.packages.RuntimeLimitation][RuntimeLimitation] settings
     */
    fun getGlobalConfig(): RuntimeLimitation

    /**
     * Observe for the [com.bilibili.lib.fasthybrid.packages.RuntimeLimitation][RuntimeLimitation] settings from the
     * configuration or, if absent, from server.
     */
    fun observeGlobalConfig(): Observable<RuntimeLimitation>
}
