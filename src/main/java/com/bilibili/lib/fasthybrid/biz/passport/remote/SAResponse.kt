/*
 * Generic response envelope holding a code type, a message and a payload.
 */
package com.bilibili.lib.fasthybrid.biz.passport.remote

import android.support.annotation.Keep

@Keep
data class SAResponse<T>(
    var codeType: Int = 1,
    var codeMsg: String? = null,
    var vo: T? = null)
