package com.bilibili.lib.dblconfig

import android.content.Context
import com.bilibili.base.BiliContext
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The API requests' debug setting (the debug tools' API page, [UatActivity]): with UAT on, each
 * request goes to its host's UAT twin, the first label of the name with "-uat" added
 * (api.example -> api-uat.example), the way the upload hosts name theirs.
 */
object DblConfig : Interceptor {
    private const val PREFS = "dblconfig"
    private const val KEY_UAT = "uat"

    fun isUat(context: Context): Boolean = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_UAT, false)

    fun setUat(context: Context, uat: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_UAT, uat).apply()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val app = BiliContext.application()
        if (app == null || !isUat(app)) return chain.proceed(request)
        val host = request.url().host()
        val dot = host.indexOf('.')
        val uatHost = if (dot < 0) "$host-uat" else host.substring(0, dot) + "-uat" + host.substring(dot)
        return chain.proceed(request.newBuilder().url(request.url().newBuilder().host(uatHost).build()).build())
    }
}
