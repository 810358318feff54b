/*
 * Handles Retrofit responses wrapped in GeneralResponse and sorts them into HTTP failure, empty
 * body, business error or success. A non-2xx status or a nonzero code goes through reportFailure
 * and then handleError. handleError either extracts a verify_url for code 1990000 or forwards to
 * onError. A zero code calls onDataReceived and then onSuccess. The isCancel checks return early
 * only when a subclass overrides isCancel, since the default returns false.
 */
package app.player

import com.bilibili.api.BiliApiException
import com.bilibili.okretro.BaseApiCallback
import com.bilibili.okretro.GeneralResponse
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import tv.danmaku.android.log.BLog

abstract class ApiCallback2<T> : BaseApiCallback<GeneralResponse<T>>() {

    override fun isCancel(): Boolean {
        return false
    }

    override fun onResponse(call: Call<GeneralResponse<T>>?, response: Response<GeneralResponse<T>>) {
        if (isCancel()) return
        if (!response.isSuccessful) {
            reportFailure(call, HttpException(response), null)
        } else {
            val res = response.body() as GeneralResponse<T>?
            if (res == null) {
                // A missing body still counts as data received, as null, and neither onSuccess nor
                // onError is called.
                onDataReceived(null)
            } else {
                if (res.code != 0) {
                    if (AppDebug.isDebug() && res.code == -400) {
                        //Usually it's a WTF which it's invalid parameters!!
                        BLog.e("BiliApi", "WTF?! Check your parameters!")
                    }
                    // The error payload is passed along so that handleError can read a verify_url
                    // from it.
                    reportFailure(call, BiliApiException(res.code, res.message), res.data)
                } else {
                    // Subclasses see onDataReceived before onSuccess, and both receive the same
                    // body.
                    onDataReceived(res.data)
                    onSuccess(response.body() as GeneralResponse<T>?)
                }
            }
        }
    }

    private fun reportFailure(call: Call<GeneralResponse<T>>?, throwable: Throwable, data: T?) {
        if (isCancel()) {
            return
        }

        // Failure details are logged only in debug builds; handleError below runs in every build.
        if (AppDebug.isDebug()) {
            if (call != null) {
                BLog.w("onFailure", "" + call.request().url() + " " + throwable.message)
            } else {
                BLog.w("onFailure", "", throwable)
            }
        }
        handleError(throwable, data)
    }

    override fun onSuccess(response: GeneralResponse<T>?) {
    }

    /**
     * Routes transport failures through handleError and onError.
     */
    override fun onFailure(call: Call<GeneralResponse<T>>?, throwable: Throwable) {
        reportFailure(call, throwable, null)
    }

    /**
     * This is public, so subclasses can route their own failures through the same verify-url and
     * onError logic.
     */
    fun handleError(throwable: Throwable?, data: T?) {
        BLog.e("LiveCaptchaTag",
            if (throwable is BiliApiException) "errorCode:" + throwable.mCode + " " else "",
            throwable as? Throwable?)
        if (throwable is BiliApiException && throwable.mCode == 1990000) {
            try {
                // If data is not a String it is replaced before parsing, and any JSONException
                // falls back to onError with the original throwable.
                val s = data as? String ?: ""
                onVerifyUrl(JSONObject(s).optString("verify_url"))
            } catch (e: JSONException) {
                onError(throwable)
                BLog.e("LiveCaptchaTag", "parse data error", e as? Throwable?)
            }
        } else {
            onError(throwable)
        }
    }

    abstract fun onVerifyUrl(verifyUrl: String?)

    abstract fun onDataReceived(data: T?)

    companion object
}
