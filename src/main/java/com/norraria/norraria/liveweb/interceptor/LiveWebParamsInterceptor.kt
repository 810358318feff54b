/*
 * Adds live-web request parameters on top of the base header interceptor: intercept records each
 * request's URL and host, then defers to the parent, whose flow fills a shared parameter map
 * through addCommonParams.
 */
package com.norraria.norraria.liveweb.interceptor

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import app.player.BaseHeaderInterceptor
import okhttp3.Request

class LiveWebParamsInterceptor : BaseHeaderInterceptor() {

    private var url: String? = null
    private var host: String? = null

    override fun intercept(origin: Request): Request {
        // Overwritten on every call, so these fields hold only the most recent request.
        this.url = origin.url().toString()
        this.host = origin.url().host()
        return super.intercept(origin)
    }

    override fun addCommonParams(params: MutableMap<String, String>) {
        super.addCommonParams(params)
        params["actionKey"] = "appkey"
        // access_key is added only when an account instance exists and is logged in.
        BiliAccount.getInstance(BiliContext.application())?.run {
            if (isLoggedIn) {
                params["access_key"] = accessKey
            }
        }
        params["device"] = "android"
    }

    /**
     * Falls back to UNKNOWN when the package manager, package info or versionName is null, or when
     * the lookup throws NameNotFoundException.
     */
    private fun getVersionName(): String {
        synchronized(this) {
            val pkgManager: PackageManager? = BiliContext.application()?.packageManager
            val packageInfo: PackageInfo? = try {
                pkgManager?.getPackageInfo(BiliContext.application()?.packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                return UNKNOWN
            }
            return packageInfo?.versionName ?: UNKNOWN
        }
    }

    @Volatile
    private var versionNameLazy: Lazy<String> = lazy { getVersionName() }

    companion object {
        const val UNKNOWN = "Unknown"
    }
}
