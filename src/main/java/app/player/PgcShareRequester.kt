/*
 * Reports the start and completion of a share of a PGC video to two form POST endpoints.
 * reportStart builds a trace id from the buvid and the time and keeps it in session.
 * reportComplete sends that same id, so it must follow a reportStart that produced one.
 * checkRequest gates both calls, and each response goes to the ShareCallback, which can also
 * cancel it.
 */
package app.player

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.ServiceFactory
import retrofit2.http.BaseUrl
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import tv.danmaku.android.log.BLog

class PgcShareRequester(private val callback: ShareCallback) {

    /**
     * Trace id shared by the start and complete reports. Every reportStart replaces it, and it
     * stays empty until the hash is non-empty.
     */
    private var session = ""

    fun reportComplete(media: String, spmId: String, ssid: String?, epid: String?) {
        // Returns without a request when the session is empty or media is COPY, so this needs an
        // earlier reportStart with a usable buvid.
        if (checkRequest(media, spmId)) return
        val channel = ShareChannelMapper.toChannelName(media)
        // A null ssid or epid makes !! throw NullPointerException. Text that does not parse as a
        // long is sent as 0.
        ServiceFactory.create(ShareApi::class.java)
            .shareComplete(callback.accessKey, channel, session, "pgc.pgc-video-detail.0.0", ParseUtils.stringToLong(ssid!!), ParseUtils.stringToLong(epid!!)).enqueue(object : ApiCallback<JSONObject>() {
                // The response is dropped once the callback reports it is no longer available.
                override fun isCancel() = !callback.isAvailable
                override fun onSuccess(data: JSONObject?) {
                    callback.setLoading(false)
                }

                override fun onError(t: Throwable) {
                    callback.setError(false)
                }
            })

    }

    fun reportStart(media: String, spmId: String, ssid: String?, epid: String?) {
        // The session is regenerated before the check, so this start and the following complete
        // share a fresh trace id.
        session = createSession()
        if (checkRequest(media, spmId)) return
        val channel = ShareChannelMapper.toChannelName(media)
        ServiceFactory.create(ShareApi::class.java)
            .shareStart(callback.accessKey, channel, session, "pgc.pgc-video-detail.0.0", ParseUtils.stringToLong(ssid!!), ParseUtils.stringToLong(epid!!)).enqueue(object : ApiCallback<JSONObject>() {
                override fun isCancel() = !callback.isAvailable
                override fun onSuccess(result: JSONObject?) {
                    callback.setLoading(false)
                }

                override fun onError(t: Throwable) {
                    callback.setError(false)
                }
            })
    }


    /**
     * Returns true when the report should be skipped. An empty spmId is only logged and does not
     * block the request.
     */
    private fun checkRequest(media: String, spmId: String): Boolean {
        if (TextUtils.isEmpty(spmId)) BLog.e(TAG, " spmId is empty")
        return if (callback == null) {
            BLog.e(TAG, " callback is null! ")
            true
        } else if (TextUtils.isEmpty(session)) {
            BLog.e(TAG, " session is null! ")
            true
        } else if (media.equals("COPY", ignoreCase = true)) {
            BLog.e(TAG, " no need to request! ")
            true
        } else false
    }


    // Trace id is the md5 of the buvid joined with the current time.
    private fun createSession(): String {
        // An empty buvid gives an empty session, which makes checkRequest reject both reports.
        // Otherwise, buvid "X" at time 1000 hashes "X1000".
        val buvid = callback?.buvid
        if (TextUtils.isEmpty(buvid))
            return ""
        val traceId = HashUtils.md5(buvid + System.currentTimeMillis())
        BLog.d(TAG, "share session = $traceId")
        return if (TextUtils.isEmpty(traceId)) "" else traceId
    }

    /**
     * isAvailable gates cancellation, buvid seeds the trace id, accessKey is sent as access_key,
     * and the two setters receive request outcomes.
     */
    interface ShareCallback {
        val isAvailable: Boolean

        val buvid: String

        val accessKey: String?

        fun setLoading(isLoading: Boolean)

        fun setError(hasError: Boolean)

    }

    /**
     * Always available, with the buvid from BuvidProvider, the current account's access key and
     * empty UI hooks. It is open, so subclasses may replace any member.
     */
    open class DefaultShareCallback : ShareCallback {
        override val isAvailable: Boolean
            get() = true

        override val buvid: String
            get() = BuvidProvider.getInstance().resolveBuvid()

        override val accessKey: String?
            get() = BiliAccount.get(BiliContext.application()).accessKey

        override fun setLoading(isLoading: Boolean) {
        }

        override fun setError(hasError: Boolean) {
        }

    }

    /**
     * Both endpoints take identical form fields and differ only in path.
     */
    @BaseUrl("https://api.bilibili.com")
    interface ShareApi {
        @POST("/pgc/season/share/click")
        @FormUrlEncoded
        fun shareStart(@Field("access_key") accessKey: String?,
                       @Field("share_channel") shareChannel: String,
                        @Field("share_trace_id") shareTraceId: String,
                        @Field("from") from: String,
                        @Field("season_id") seasonId: Long?,
                        @Field("ep_id") epId: Long?): ApiCall<GeneralResponse<JSONObject>>


        @POST("/pgc/season/share/complete")
        @FormUrlEncoded
        fun shareComplete(@Field("access_key") accessKey: String?,
                          @Field("share_channel") shareChannel: String,
                          @Field("share_trace_id") shareTraceId: String,
                          @Field("from") from: String,
                          @Field("season_id") seasonId: Long?,
                          @Field("ep_id") epId: Long?): ApiCall<GeneralResponse<JSONObject>>

    }

    companion object {

        private const val TAG = "PGCShareRequester"
    }

}
