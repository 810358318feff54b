/*
 * Two callbacks: success with four optional strings, or failure with a code.
 */
package com.bilibili.lib.biliid.internal.fingerprint

interface FingerprintCallback {
    fun onSuccess(newGtList: Boolean, first: String?, second: String?, third: String?, fourth: String?)

    fun onFailure(code: Int, msg: String?)
}
