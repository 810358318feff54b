/*
 * Re-declares the SDK ValueCallback's onReceiveValue, accepting a nullable value.
 */
package com.bilibili.app.comm.bh.interfaces

import com.tencent.smtt.sdk.ValueCallback

interface ResultCallback<T> : ValueCallback<T> {
    override fun onReceiveValue(value: T?)
}
