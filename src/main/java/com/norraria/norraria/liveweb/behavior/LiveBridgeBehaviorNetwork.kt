/*
 * Carries the web page's bridge requests out over HTTP. A GET with query parameters, a
 * form-encoded POST or a JSON POST is built from LiveHybridNetworkService and enqueued with the
 * caller's callback. Every response passes through JsonObjectParser, which turns the body into a
 * fastjson JSONObject and rejects any other declared response type. Each service method carries
 * LiveWebParamsInterceptor, and each call supplies its own url through @Url. Log requests become
 * event reports, and the access key is read from the activity's account.
 */
package com.norraria.norraria.liveweb.behavior

import android.support.annotation.WorkerThread
import app.player.ApiCall
import app.player.BodyConverter
import android.app.Activity
import app.player.AbstractInfoEyesReport
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.api.base.util.TypeUtils
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.OkRetroGeneralCallback
import com.bilibili.okretro.ServiceFactory
import com.norraria.norraria.liveweb.callhandler.NetworkCallHandler
import com.norraria.norraria.liveweb.interceptor.LiveWebParamsInterceptor
import com.bilibili.okretro.anno.RequestInterceptor
import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.BaseUrl
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

class LiveBridgeBehaviorNetwork(private val activity: Activity) : NetworkCallHandler.NetworkBehavior {

    /**
     * Created once per instance, so every request made through this behavior shares one service
     * object.
     */
    private val networkService: LiveHybridNetworkService = ServiceFactory.create(LiveHybridNetworkService::class.java)

    override fun reportLog(logId: String, args: Array<String>) {
        // logId becomes the event name and args the event parameters of the report that is sent.
        LogReportTask(logId, args).report()
    }

    override fun isAlive(): Boolean {
        // Returns true while the activity is finishing.
        return activity.isFinishing
    }

    @WorkerThread
    override fun get(url: String, params: Map<String, String>, callback: OkRetroGeneralCallback<JSONObject>) {
        val call = networkService.executeHttpGet(url, params)
        // The parser is given the call's declared response type so that convert can check it is
        // JSONObject before parsing.
        call.setParser(JsonObjectParser(call.responseType))
                .enqueue(callback)
    }

    @WorkerThread
    override fun postQuery(url: String, params: Map<String, String>, callback: OkRetroGeneralCallback<JSONObject>) {
        val call = networkService.executeHttpPost(url, params)
        call.setParser(JsonObjectParser(call.responseType))
                .enqueue(callback)
    }

    @WorkerThread
    override fun postJson(url: String, params: JSONObject, callback: OkRetroGeneralCallback<JSONObject>) {
        // The object is serialised with toJSONString and sent as a UTF-8 JSON body. Passing a
        // RequestBody selects the @Body overload of executeHttpPost rather than the form-field
        // one.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toJSONString())
        val call = networkService.executeHttpPost(url, body)
        call.setParser(JsonObjectParser(call.responseType))
                .enqueue(callback)
    }

    override fun getAccessKey(): String? {
        val account = BiliAccount.get(activity)
        return account.getAccessKey()
    }

    override fun onPageReady() {

    }

    private class LogReportTask(private val logId: String, private val args: Array<String>) : AbstractInfoEyesReport() {
        override fun getEventName(): String {
            return logId
        }

        override fun getEventParams(): Array<String> {
            return args
        }
    }

    private class JsonObjectParser(private val type: Type) : BodyConverter<JSONObject> {

        /**
         * The raw type of the declared type must be exactly JSONObject. For ApiCall<JSONObject> it
         * passes; any other type throws IllegalArgumentException before the body is read.
         * value.string() reads the whole body into memory before parsing.
         */
        override fun convert(value: ResponseBody): JSONObject {
            val clazz = TypeUtils.getRawType(type)
            if (clazz != JSONObject::class.java) {
                throw IllegalArgumentException("JsonObjectParser expect type: " +
                        JSONObject::class.java + ", but was " + clazz + " ")
            }
            return JSON.parseObject(value.string())
        }

    }

    @BaseUrl("https://live.example")
    private interface LiveHybridNetworkService {

        @RequestInterceptor(LiveWebParamsInterceptor::class)
        @GET
        fun executeHttpGet(@Url url: String, @QueryMap params: Map<String, String>): ApiCall<JSONObject>

        /**
         * Sends the RequestBody as is, with the content type it was created with.
         */
        @RequestInterceptor(LiveWebParamsInterceptor::class)
        @POST
        fun executeHttpPost(@Url url: String, @Body body: RequestBody): ApiCall<JSONObject>

        /**
         * Same url and interceptor as the overload above, but the map is sent as form-encoded
         * fields.
         */
        @RequestInterceptor(LiveWebParamsInterceptor::class)
        @FormUrlEncoded
        @POST
        fun executeHttpPost(@Url url: String, @FieldMap params: Map<String, String>): ApiCall<JSONObject>

    }
}
