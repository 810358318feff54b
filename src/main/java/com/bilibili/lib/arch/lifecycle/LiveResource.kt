/*
 * Turns an ApiCall into LiveData of Resource through ApiLiveData, with default mappers that wrap
 * the payload as success and any failure as error.
 */
package com.bilibili.lib.arch.lifecycle

import android.arch.lifecycle.LiveData
import com.bilibili.okretro.GeneralResponse
import app.player.ApiCall

internal fun <T> castCall(call: ApiCall<*>): ApiCall<T> {
    @Suppress("UNCHECKED_CAST")
    return call as ApiCall<T>
}

private fun <T> forResult(data: T?): Resource<T> {
    return Resource.success(data)
}

/**
 * A null throwable is replaced, so error resources always hold a non-null cause.
 */
private fun <T> forError(error: Throwable?): Resource<T> {
    return Resource.error(error ?: RuntimeException("Something went wrong"))
}

@JvmOverloads
fun <T> asLiveData(
    call: ApiCall<GeneralResponse<T>>,
    onSuccess: (T?) -> Resource<T> = ::forResult,
    onError: (Throwable?) -> Resource<T> = ::forError
): LiveData<Resource<T>> {
    return ApiLiveData(call, onSuccess, onError)
}
