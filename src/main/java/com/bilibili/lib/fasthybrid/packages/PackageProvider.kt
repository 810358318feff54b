/*
 * Contract for obtaining the base script and an app package, with defaults that leave readiness to
 * PackageLoader2 and run package loading on the IO scheduler.
 */
package com.bilibili.lib.fasthybrid.packages

import android.content.Context
import com.bilibili.lib.fasthybrid.JumpParam
import rx.Single
import rx.schedulers.Schedulers

interface PackageProvider {

    /**
     *若支持读取给定appInfo的包，返回true
     * @param appInfo APP应用信息
     */
    fun isPackageValid(appInfo: AppInfo, jumpParam: JumpParam): Boolean {
        return PackageLoader2.isPackageReady(appInfo, jumpParam)
    }

    /**
     * 获取AppId指定的App的PackageInfo
     *
     * @param appInfo APP应用信息
     */
    fun loadPackageInfo(
        context: Context,
        appInfo: AppInfo,
        jumpParam: JumpParam,
        baseScriptInfo: BaseScriptInfo
    ): Single<Pair<AppPackageInfo, Map<String, String>>> {
        // Subscribing runs getPackageInfo's Single on Schedulers.io(), so its disk work stays off
        // the caller's thread.
        return getPackageInfo(context, appInfo, jumpParam, baseScriptInfo).subscribeOn(Schedulers.io())
    }

    /**
     * Callers that omit the flag get false.
     */
    fun getBaseScriptInfo(context: Context, isShellCheckEnable: Boolean = false): Single<BaseScriptInfo>

    fun getPackageInfo(
        context: Context,
        appInfo: AppInfo,
        jumpParam: JumpParam,
        baseScriptInfo: BaseScriptInfo
    ): Single<Pair<AppPackageInfo, Map<String, String>>>
}
