package app.player

import com.bilibili.okretro.GeneralResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

/**
 * The callback of a sent danmaku: an answer with code 1990000 asks for a captcha first, its
 * data's verify_url goes to onVerifyUrl; every other answer is handled as a live API call's.
 */
abstract class DanmakuSendCallback<T> : LiveApiCallback<T>() {

    abstract fun onVerifyUrl(url: String?)

    override fun onResponse(call: Call<GeneralResponse<T>>?, response: Response<GeneralResponse<T>>) {
        val body = response.body()
        if (!isCanceled() && response.isSuccessful && body != null && body.code == 1990000) {
            onVerifyUrl(try {
                JSONObject(body.data.toString()).optString("verify_url")
            } catch (e: Exception) {
                null
            })
            return
        }
        super.onResponse(call, response)
    }
}
