/*
 * Sends share-start and share-complete reports to the server over form-encoded POST calls and
 * passes each outcome back through a ShareCallback. reportShareStart makes a new session value,
 * and reportShareComplete reuses it as the shared trace id, so start must be called before
 * complete for a given share. Both methods run the same checks in validateRequest, map the media
 * name to a short channel code, and enqueue a call that stops reporting once the callback stops
 * being active. A non-empty "toast" in the reply goes to showToast, and any other reply goes to
 * onComplete.
 */
package tv.danmaku.biliplayer.features.share

import android.text.TextUtils
import app.player.ApiCall
import app.player.BuvidProvider
import app.player.HashUtils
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

class UgcShareRequester(private val callback: ShareCallback) {
    /**
     * Trace id shared by the start and complete reports of one share; it stays empty until
     * reportShareStart runs, and validateRequest blocks every request while it is empty.
     */
    private var session: String = ""

    /**
     * 上报分享完成
     * @param avid 视频ID
     * @param media 分享渠道
     */
    fun reportShareComplete(avid: String, media: String, spmId: String, seasonId: String?, episodeId: String?) {
        // Unlike the start path, this does not regenerate the session, so it reports under the id
        // from the latest reportShareStart.
        if (validateRequest(avid, media, spmId)) return
        
        // The server receives the short channel code, not the raw media name.
        val shareChannel = ShareChannelMapper.toShortChannel(media)
        val api = ServiceFactory.create(ShareApi::class.java)
        val call = api.shareComplete(callback.getAccessKey(), avid, shareChannel, session, spmId, seasonId, episodeId)
        
        call.enqueue(object : ApiCallback<JSONObject>() {
            // Once the callback reports inactive, the ApiCallback is treated as cancelled.
            override fun isCancel(): Boolean = !callback.isActive()

            override fun onError(t: Throwable) {
                callback.onError(true)
            }

            override fun onSuccess(data: JSONObject?) {
                // A non-empty "toast" field replaces the normal completion path, so onComplete is
                // not called in that case; true marks these as complete-report results.
                val toast = data?.getString("toast")
                if (!TextUtils.isEmpty(toast)) {
                    callback.showToast(toast!!, true)
                } else {
                    callback.onComplete(true)
                }
            }
        })
    }

    /**
     * 上报分享开始
     * @param avid 视频ID
     * @param media 分享渠道
     */
    fun reportShareStart(avid: String, media: String, spmId: String, seasonId: String?, episodeId: String?) {
        // 每次share起始重新生成session。
        session = generateSession()
        // The session is regenerated before validation, so a skipped "COPY" share or a bad avid
        // still replaces the previous trace id.
        if (validateRequest(avid, media, spmId)) return

        val shareChannel = ShareChannelMapper.toShortChannel(media)
        val api = ServiceFactory.create(ShareApi::class.java)
        val call = api.shareStart(callback.getAccessKey(), avid, shareChannel, session, spmId, seasonId, episodeId)

        call.enqueue(object : ApiCallback<JSONObject>() {
            override fun isCancel(): Boolean = !callback.isActive()

            override fun onError(t: Throwable) {
                callback.onError(false)
            }

            // Same branching as the complete report, but with false so the callback can tell the
            // two reports apart.
            override fun onSuccess(data: JSONObject?) {
                val toast = data?.getString("toast")
                if (!TextUtils.isEmpty(toast)) {
                    callback.showToast(toast!!, false)
                } else {
                    callback.onComplete(false)
                }
            }
        })
    }

    /**
     * Returns true when the request must be skipped; a bad avid or empty spmId is only logged and
     * does not stop the request.
     */
    private fun validateRequest(avid: String, media: String, spmId: String): Boolean {
        if (TextUtils.isEmpty(avid) || !TextUtils.isDigitsOnly(avid)) {
            BLog.e(TAG, " video avid incorrect : $avid")
        }

        if (TextUtils.isEmpty(spmId)) {
            BLog.e(TAG, " spmId is empty")
        }

        if (callback == null) {
            BLog.e(TAG, " callback is null! ")
            return true
        }

        // An empty session means generateSession had no buvid or hash to use.
        if (TextUtils.isEmpty(session)) {
            BLog.e(TAG, " session is null! ")
            return true
        }

        // Copy-link shares are matched case-insensitively and never reach the server.
        if ("COPY".equals(media, ignoreCase = true)) {
            BLog.e(TAG, " no need to request! ")
            return true
        }
        return false
    }

    /** 生成本次分享的session */
    private fun generateSession(): String {
        // The session is the MD5 of the buvid followed by the current milliseconds, so two shares
        // from the same device get different ids.
        if (callback != null) {
            val buvid = callback.getBuvid()
            if (!TextUtils.isEmpty(buvid)) {
                val re = HashUtils.md5(buvid + System.currentTimeMillis())
                BLog.d(TAG, "share session = $re")
                if (!TextUtils.isEmpty(re)) {
                    return re
                }
            }
        }
        // Falling back to an empty string makes validateRequest skip the requests that follow.
        return ""
    }

    /** 分享回调 */
    interface ShareCallback {
        /**
         * Every result hook carries isShareComplete: true for the complete report, false for the
         * start report.
         */
        fun showToast(toast: String, isShareComplete: Boolean)
        fun onComplete(isShareComplete: Boolean)
        fun onError(isShareComplete: Boolean)
        fun getAccessKey(): String?
        fun getBuvid(): String
        fun isActive(): Boolean
    }

    /**
     * Reads the access key and buvid from the app's account and device providers, always reports
     * active, and leaves the result hooks empty for subclasses to override.
     */
    open class DefaultShareCallback : ShareCallback {
        override fun getAccessKey(): String? = BiliAccount.getInstance(BiliContext.getApplication()).accessKey
        override fun getBuvid(): String = BuvidProvider.getInstance().resolveBuvid()
        override fun isActive(): Boolean = true
        override fun showToast(toast: String, isShareComplete: Boolean) {}
        override fun onComplete(isShareComplete: Boolean) {}
        override fun onError(isShareComplete: Boolean) {}
    }

    /** 分享API接口 */
    @BaseUrl("https://app.bilibili.com")
    interface ShareApi {
        /**
         * The session goes out as share_trace_id and the spmId as "from"; season and episode ids
         * may be null.
         */
        @POST("/x/v2/view/share/click")
        @FormUrlEncoded
        fun shareStart(
            @Field("access_key") accessKey: String?,
            @Field("aid") aid: String,
            @Field("share_channel") channel: String,
            @Field("share_trace_id") from: String,
            @Field("from") spmId: String,
            @Field("season_id") seasonId: String?,
            @Field("ep_id") epId: String?  // 分p ep
        ): ApiCall<GeneralResponse<JSONObject>>

        /**
         * Takes the same fields as shareStart, so both reports of one share carry the same trace
         * id.
         */
        @POST("/x/v2/view/share/complete")
        @FormUrlEncoded
        fun shareComplete(
            @Field("access_key") accessKey: String?,
            @Field("aid") aid: String,
            @Field("share_channel") channel: String,
            @Field("share_trace_id") from: String,
            @Field("from") spmId: String,
            @Field("season_id") seasonId: String?,
            @Field("ep_id") epId: String? // 分p ep
        ): ApiCall<GeneralResponse<JSONObject>>
    }

    companion object {
        private const val TAG = "UGCShareRequester"
    }
}
