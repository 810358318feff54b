package com.bilibili.lib.arch.lifecycle

import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import player.ApiCall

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
            // that receives the bare payload.
            castCall<T>(call).enqueue(object : ApiCallback<T?>() {
                override fun onResponse(data: T?) {
                    value = onSuccess(data)
                }

                override fun onFail(t: Throwable?) {
                    value = onError(t)
                }

                // Not quiet, so failures are delivered to onFail.
                override fun isQuiet() = false
            })
        }
    }
}
