/*
 * An OkHttp header interceptor that stamps every request with an APPLET-SDK-VERSION header and an
 * access_key parameter, which is empty when PassportManager has no key. In a process whose name
 * contains ":web", and outside the demo app, device headers are fetched from the main process's
 * column provider and cached in companion fields. In every other case the base class adds the
 * headers.
 */
package com.bilibili.lib.fasthybrid.provider

import android.net.Uri
import android.text.TextUtils
import app.player.BaseHeaderInterceptor
import app.player.ErrorReporter2
import app.player.ProcessUtils
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import okhttp3.Request

open class WebHeaderInterceptor : BaseHeaderInterceptor() {

    /**
     * TextUtils.isEmpty also handles a null name, so an unknown process name counts as not web.
     */
    private val isWebProcess: Boolean by lazy {
        val name = ProcessUtils.getCurrentProcessName()
        !TextUtils.isEmpty(name) && name.contains(":web")
    }

    companion object {
        /**
         * Companion fields are shared by all instances, so one successful query serves every
         * interceptor in the process.
         */
        private var displayId = ""
        private var userAgent = ""
        private var deviceId = ""
        /**
         * Public and static, so other code can set it; once it is non-empty the provider query is
         * skipped.
         */
        @JvmStatic
        var buvid = ""
    }

    override fun addHeaders(builder: Request.Builder) {

        builder.header("APPLET-SDK-VERSION", "2.4.0")
        if (isWebProcess && !HybridEnv.isDemoApp) {
            fillDeviceHeaders(builder)
        } else {
            super.addHeaders(builder)
        }
    }

    override fun addParams(params: MutableMap<String, String>) {
        super.addParams(params)
        params["access_key"] = PassportManager.getAccessKey() ?: ""
    }

    // Device headers are queried once from the main process provider and cached afterwards.
    private fun fillDeviceHeaders(requestBuilder: Request.Builder) {
        try {
            // Only buvid decides whether to query, so an empty buvid in the reply, or a null
            // bundle, causes a new query on the next request while the headers go out empty.
            if (buvid.isEmpty()) {
                val uri = Uri.parse(String.format("content://%s.provider.ColumnMainProcessProvider", BiliContext.getApplication()!!.packageName))
                val bundle = BiliContext.getApplication()!!.contentResolver.call(uri, "method_head", null, null)
                bundle?.let {
                    displayId = it.getString("display_id", "")
                    userAgent = it.getString("user_agent", "")
                    deviceId = it.getString("device_id", "")
                    buvid = it.getString("buvid", "")
                }
            }
            requestBuilder.header("Display-ID", displayId)
            requestBuilder.header("User-Agent", userAgent)
            requestBuilder.header("Device-ID", deviceId)
            requestBuilder.header("Buvid", buvid)
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            SmallAppReporter.reportEvent("other", "add_http_header", msg = e.message)
        }

    }

}
