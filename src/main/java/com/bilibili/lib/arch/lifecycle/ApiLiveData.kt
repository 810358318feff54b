package com.bilibili.lib.arch.lifecycle

import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import app.player.ApiCall

internal class ApiLiveData<T>(
    call: ApiCall<GeneralResponse<T>>,
    private val onSuccess: (data: T?) -> Resource<T>,
    private val onError: (error: Throwable?) -> Resource<T>
) : CallLiveData<T>(call) {

    override fun load(call: ApiCall<*>) {
        // A call cancelled before first activation emits nothing, not even LOADING.
        if (!call.isCanceled) {
            value = Resource.loading()
            // The unchecked cast lets the GeneralResponse-typed call accept an ApiCallback<T?>
            // that receives the bare payload; failures go to onError.
            castCall<GeneralResponse<T?>>(call).enqueue(object : ApiCallback<T?>() {
                override fun onSuccess(data: T?) {
                    value = this@ApiLiveData.onSuccess(data)
                }

                override fun onError(t: Throwable?) {
                    value = this@ApiLiveData.onError(t)
                }
            })
        }
    }
}
