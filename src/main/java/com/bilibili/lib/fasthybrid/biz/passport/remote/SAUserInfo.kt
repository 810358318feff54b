/*
 * Pairs a user profile, which defaults to the shared EMPTY instance, with optional raw data,
 * signature, encrypted data and iv strings.
 */
package com.bilibili.lib.fasthybrid.biz.passport.remote

import android.support.annotation.Keep

@Keep
data class SAUserInfo(
    var userInfo: SASimpleUserInfo = SASimpleUserInfo.EMPTY,
    var rawData: String? = null,
    var signature: String? = null,
    var encryptedData: String? = null,
    var iv: String? = null
)
