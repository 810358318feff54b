/*
 * Rx success handler for fire-and-forget requests: call passes each BaseResponse to
 * handleResponse, which ignores it.
 */
package com.bilibili.bangumi.ui.page.follow.adapter

import com.bilibili.okretro.BaseResponse
import rx.functions.Action1

internal object SuccessCallback : Action1<BaseResponse> {

    override fun call(baseResponse: BaseResponse) {
        handleResponse(baseResponse)
    }

    fun handleResponse(baseResponse: BaseResponse) {
        // the response is ignored
    }
}
