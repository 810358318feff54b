/*
 * Turns Retrofit responses wrapped in GeneralResponse into the success and failure hooks of
 * ApiCallback. Each outcome taken from a successful HTTP response is bracketed by onBefore and
 * onAfter. Subclasses override these two no-op hooks to run setup and teardown around onSuccess or
 * onFailure.
 */
package app.player

import com.bilibili.api.BiliApiException
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.ApiCallback
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response
import tv.danmaku.android.log.BLog

abstract class ApiResponseCallback<T> : ApiCallback<T>() {
    open fun onBefore() {}

    open fun onAfter() {}

    override fun onResponse(call: Call<GeneralResponse<T>>?, response: Response<GeneralResponse<T>>) {
        val isAlive = isCanceled()
        if (!isAlive) {
            val isSuccess = response.isSuccessful
            // isCanceled is checked a second time before the body is read.
            if (isSuccess && !isCanceled()) {
                val body = response.body()
                // A successful response without a body is reported as success with null data.
                if (body == null) {
                    onBefore()
                    onSuccess(null)
                    onAfter()
                } else if (body.code != 0) {
                    if (AppDebug.isDebug() && body.code == -400) {
                        BLog.d("BiliApi", "WTF?! Check your parameters!")
                    }
                    onBefore()
                    onFailure(call, BiliApiException(body.code, body.message))
                    onAfter()
                } else {
                    onBefore()
                    onSuccess(body.data)
                    onAfter()
                }
            } else {
                // A non-2xx HTTP status reaches onFailure as an HttpException, without the
                // onBefore and onAfter bracket.
                onFailure(call, HttpException(response))
            }
        }
    }
}
