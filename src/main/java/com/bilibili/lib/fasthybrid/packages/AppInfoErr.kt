/*
 * Error code, message and optional subtitle, kept intact under shrinking.
 */
package com.bilibili.lib.fasthybrid.packages

import android.support.annotation.Keep

@Keep
data class AppInfoErr(
    val errCode: Int,
    val errMsg: String,
    val errSubTitle: String?
)
