/*
 * Serves the hybrid bridge's "request" method by checking the page's URL against trusted patterns,
 * building an OkHttp request from the page's JSON arguments, and sending it asynchronously.
 * Status, headers and body go back through the CallMonitor. invokeSync parses and validates, then
 * hands the built request to sendRequest, which picks a response transformer by host and a text or
 * Base64 path by responseType. One cookie store backs the client, and page-supplied Cookie headers
 * are merged with it by buildCookieHeader. The destroyed flag, set by release, makes later
 * responses be ignored.
 */
package com.bilibili.lib.fasthybrid.ability.network

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import app.player.ApiCall
import common.ProxyApiCall
import app.player.ErrorReporter2
import app.player.HttpClientHolder
import app.player.RequestParamInterceptor
import com.bilibili.api.base.util.OkRetroManager
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.ErrorCodes
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.SATimeoutConfig
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import app.player.ResponseTransformer
import com.bilibili.okretro.OkRetroGeneralCallback
import com.facebook.stetho.okhttp3.StethoInterceptor
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import tv.danmaku.android.log.BLog

/**
 * timeOut is read only while building okHttpClient; trustedHostRegexes is an allow-list of
 * whole-URL patterns, and an empty list denies every request.
 */
class RequestAbility(
    timeOut: SATimeoutConfig,
    private val trustedHostRegexes: List<String>,
    private val appInfo: AppInfo
) : HybridAbility {

    companion object{
        /**
         * Tested against the host only; the leading dot is required, so the bare domain itself
         * does not match.
         */
        private val firstPartyHostRegex = ".*[.]streamsite[.]example$".toRegex()
    }
    /**
     * Set by release() and read through isEnabled(), which both callbacks use as their cancel
     * check.
     */
    private var destroyed = false

    /**
     * Always returns null: every outcome, success or error, reaches the page through
     * invoker.onCallEnd with callbackId.
     */
    override fun invokeSync(methodName: String, argJson: String?, callbackId: String?, invoker: CallMonitor): String? {
        // A null parse result ends the call here with no further callback from this method.
        val json: JSONObject? = BridgeArgs.parseJsonArg(methodName, argJson, callbackId, invoker)?:return null
        var requestUrl: String
        var data: String?
        var method: String
        var headers: JSONObject?
        lateinit var uri:Uri
        // A missing url or method makes getString throw; that or any other failure in this block
        // ends with code 103.
        try {
            requestUrl = json!!.getString("url")
            // data is null only when the key is absent, which later decides whether a body is
            // attached.
            data = if (json.has("data") == true) json.optString("data") else null
            method = json.getString("method")
            headers = json.optJSONObject("headers")
            uri = Uri.parse(requestUrl)
        }catch (e:Exception){
            ErrorReporter2.report(e)
            BLog.w("fastHybrid","request data json not valid")
            invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject,103,"request data json not valid"),callbackId)
            return null
        }

        val host = uri.host
        // matches() needs the whole URL, scheme and path included, to fit a pattern; each pattern
        // is compiled anew on every call.
        val urlAllow = trustedHostRegexes.isNotEmpty() && trustedHostRegexes.any { requestUrl?.matches(Regex(it)) == true }
        if (urlAllow) {
            BLog.d("fastHybrid", "request ability : execute request url : $requestUrl")
            // Only a weak reference reaches the async callbacks, so a discarded invoker is not
            // kept alive and its result is silently dropped.
            val invokerRef = WeakReference(invoker)
            val request = Request.Builder().apply {
                try {
                    // OkHttp throws for URLs it cannot parse, such as unsupported schemes; this is
                    // reported as a missing url parameter.
                    url(requestUrl)
                } catch (e: Exception) {
                    ErrorReporter2.report(e)
                    BridgeArgs.reportMissingParams(methodName, callbackId, invoker, "url")
                    return null
                }
                var contentType: String? = null
                if (headers != null) {
                    headers.keys()?.apply {
                        while (hasNext()) {
                            val key = next()
                            // Content-Type is remembered to label the body, and it is still sent
                            // as a header below.
                            if (key.equals("Content-Type", true)) {
                                contentType = headers.optString(key)
                            }
                            // A Referer given by the page is never forwarded.
                            if (key.equals("Referer", true)) {
                                continue
                            }
                            // Header cookies win on name clashes; store cookies only fill names
                            // the page left out or left empty.
                            if (key.equals("Cookie", true)){
                                //由本地优先替换
                                val cookies = cookieStore.getCookies(HttpUrl.parse(requestUrl)!!)
                                val cookie = headers.optString(key)
                                header(key, buildCookieHeader(cookies,cookie))
                                continue
                            }
                            // header() replaces an earlier value of the same name, and OkHttp
                            // compares names case-insensitively.
                            header(key, headers.optString(key))
                        }
                    }
                }

                // A body is built only when data was given; without a Content-Type header it is
                // labelled JSON UTF-8.
                val body = if (data != null) {
                    val requestType = json.optString("requestType")
                    // In arraybuffer mode data carries Base64 text and is sent as the decoded
                    // bytes.
                    if (requestType == "arraybuffer") {
                        val array = Base64.decode(data, Base64.NO_WRAP)
                        RequestBody.create(MediaType.parse(contentType ?: "application/json;charset=utf-8"), array)
                    } else {
                        RequestBody.create(MediaType.parse(contentType ?: "application/json;charset=utf-8"), data)
                    }
                } else {
                    null
                }
                method(method, body)
            }.build()
            // responseType only chooses how the response body is returned; it does not change the
            // request.
            val responseType = json.optString("responseType")
            sendRequest(host!!, request!!, callbackId, invokerRef, responseType)
        } else {
            // Denied URLs are logged under the app id and answered with code -991.
            SmallAppReporter.logWarning("request", "request ability : url access deny : $requestUrl",appInfo.appId)
            invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject,-991,"request ability : url access deny : $requestUrl"), callbackId)
        }

        return null
    }

    private fun sendRequest(host: String, request: Request, callbackId: String?, invokerRef: WeakReference<CallMonitor>, responseType: String?) {
        val userAgent = request.header("User-Agent")
        val responseTransformer: ResponseTransformer =
            if (firstPartyHostRegex.matches(host)) {
                // AppletHeaderProvider is adapted to a ResponseTransformer through a lambda, while
                // UserAgentInterceptor is assigned directly; both get the request's User-Agent.
                AppletHeaderProvider(appInfo.clientID, userAgent).let { provider -> ResponseTransformer { provider.intercept(it) } }
            } else {
                UserAgentInterceptor(HybridEnv.AppIdUtils.composeAppId(appInfo.appId, appInfo.vAppId), userAgent)
            }
        // arraybuffer returns the body as Base64 text; any other value returns it as a plain
        // string.
        if ("arraybuffer" == responseType) {
            ProxyApiCall<ResponseBody>(ApiCall<ResponseBody>(request, ResponseBody::class.java, arrayOf(), okHttpClient, executor)
                .apply { setTransformer(responseTransformer) },
                appInfo.clientID, SmallAppReporter.sentinel,
                null,
                arrayOf(),
                ResponseBody::class.java
            )
                .enqueue(object : OkRetroGeneralCallback<ResponseBody>() {
                    // Returns the destroyed flag, so once release() has run, arriving responses
                    // are ignored.
                    public override fun isCancel() = isEnabled()

                    // All handling is in the overridden onResponse, so this stays empty.
                    override fun onSuccess(data: ResponseBody?) {
                    }

                    override fun onResponse(httpCallback: Call<ResponseBody>?, resp: Response<ResponseBody>) {
                        // An ignored response sends no callback at all to the page.
                        if (isCancel()) {
                            return
                        }
                        val status = resp.code()
                        val msg = resp.message() ?: ""
                        val headerList = resp.headers()
                        // Non-2xx responses return the error body as plain text, not Base64, even
                        // in arraybuffer mode.
                        val data: String = if (!resp.isSuccessful) {
                            resp.errorBody()?.string() ?: ""
                        } else {
                            // A missing body becomes an empty array, so data is an empty string.
                            val bytes = resp.body()?.bytes() ?: ByteArray(0)
                            String(Base64.encode(bytes, Base64.NO_WRAP))
                        }

                        val headers = JSONObject().apply {
                            // Headers.get returns the last value, so a repeated header such as
                            // Set-Cookie appears only once.
                            headerList.names().forEach {
                                put(it, headerList.get(it))
                            }
                        }

                        val result = JSONObject().put("status", status)
                            .put("statusText", msg)
                            .put("headers", headers)
                            .put("data", data)
                        // Every HTTP status, including 4xx and 5xx, is reported as a normal
                        // result; only transport failures go to onError.
                        invokerRef.get()?.onCallEnd(BridgeArgs.wrapResult(result), callbackId)
                    }

                    // Unlike onResponse, this does not check isCancel, so failures still reach an
                    // invoker that is still referenced after release().
                    public override fun onError(throwable: Throwable) {
                        ErrorReporter2.report(throwable)
                        invokerRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject,ErrorCodes.toErrorCode(throwable),throwable.message?:""), callbackId)
                    }
                })
        } else {
            // String path: the converted body is returned as-is.
            ProxyApiCall<String>(ApiCall<String>(request, String::class.java, arrayOf(), okHttpClient, executor)
                .apply { setTransformer(responseTransformer) },
                appInfo.clientID, SmallAppReporter.sentinel,
                null,
                arrayOf(),
                String::class.java
                )
                .enqueue(object : OkRetroGeneralCallback<String>() {
                    public override fun isCancel() = isEnabled()

                    override fun onSuccess(data: String?) {
                    }

                    override fun onResponse(httpCallback: Call<String>?, resp: Response<String>) {
                        if (isCancel()) {
                            return
                        }
                        val status = resp.code()
                        val msg = resp.message() ?: ""
                        val headerList = resp.headers()
                        val data: String = if (!resp.isSuccessful) {
                            resp.errorBody()?.string() ?: ""
                        } else {
                            // A null converted body becomes an empty string.
                            resp.body()?:""
                        }
                        val headers = JSONObject().apply {
                            headerList.names().forEach {
                                put(it, headerList.get(it))
                            }
                        }
                        val result = JSONObject().put("status", status)
                            .put("statusText", msg)
                            .put("headers", headers)
                            .put("data", data)
                        invokerRef.get()?.onCallEnd(BridgeArgs.wrapResult(result), callbackId)
                    }

                    public override fun onError(e: Throwable) {
                        ErrorReporter2.report(e)
                        invokerRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject,ErrorCodes.toErrorCode(e),e.message?:""), callbackId)
                    }
                })
        }
    }

    override fun getMethodNames() = methodNames

    /**
     * invokeSync does not compare methodName against this list.
     */
    private val methodNames = arrayOf("request")

    /**
     * 手动合并一次 header 中的 cookie 与 cookieStore 中的 cookie，header 中已有的值优先
     *
     * @param cookies cookieStore存储的cookie
     */
    private fun buildCookieHeader(cookies: List<Cookie>,header: String): String {
        // Example: header "a=1; b=2" with store cookies a=9 and c=3 gives a=1, b=2, c=3. HashMap
        // order means the output order is not fixed.
        val cookieMap = HashMap<String,String>()

        val splits = header.split(";")
        splits.forEach {
            // Only parts that split into exactly two pieces are kept, so "t=x=y" or a bare "flag"
            // is dropped; an empty header yields one empty part, which is also dropped.
            val cookies = it.trim().split("=")
            if (cookies.size == 2){
                cookieMap[cookies[0]] = cookies[1]
            }
        }
        cookies.forEach {
            // A header cookie with an empty value counts as missing and is replaced from the
            // store.
            if (TextUtils.isEmpty(cookieMap[it.name()])){
                cookieMap[it.name()] = it.value()
            }
        }

        val builder = StringBuilder()
        cookieMap.forEach { (key, value) ->
            builder.append(key).append('=').append(value)
            builder.append("; ")
        }

        // Strips the trailing "; "; with no cookies at all the result is the empty string.
        if (builder.length >= 2) {
            builder.replace(builder.length-2,builder.length,"")
        }

        return builder.toString()
    }

    /**
     * The callbacks' isCancel delegates here, so true means responses are ignored.
     */
    override fun isEnabled() = destroyed

    fun setDestroyed(destroyed: Boolean) {
        this.destroyed = destroyed
    }

    /**
     * Only flags the ability; requests already sent are not cancelled, and their responses are
     * just ignored in onResponse.
     */
    override fun release() {
        setDestroyed(true)
    }

    /**
     * Must stay above okHttpClient: property initializers run top to bottom, so it has to exist
     * when cookieJar(cookieStore) runs.
     */
    private val cookieStore = CookieStore()
    /**
     * Each RequestAbility builds its own client; the single timeOut.request value, in
     * milliseconds, bounds connect, read and write alike.
     */
    private val okHttpClient =
        HttpClientHolder.newBuilder().apply {
            cookieJar(cookieStore)
            connectTimeout(timeOut.request.toLong(), TimeUnit.MILLISECONDS)
            readTimeout(timeOut.request.toLong(), TimeUnit.MILLISECONDS)
            writeTimeout(timeOut.request.toLong(), TimeUnit.MILLISECONDS)
            // Stetho network inspection is added only in debug builds.
            if (HybridEnv.isDebugApp) {
                addNetworkInterceptor(StethoInterceptor())
            }
        }.build()

    private val executor = OkRetroManager.getCache()

    /**
     * Acts as the cookie jar but returns no cookies from loadForRequest, so OkHttp attaches none
     * by itself; stored cookies are sent only through the manual merge when the page passes a
     * Cookie header.
     */
    class CookieStore : RequestParamInterceptor() {
        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            return emptyList()
        }

        // Exposes the parent's cookie lookup that the override above hides.
        fun getCookies(url: HttpUrl):List<Cookie> {
            return super.loadForRequest(url)
        }
    }
}
