/*
 * Basic user profile whose fields default to empty; EMPTY is one shared default instance.
 */
package com.bilibili.lib.fasthybrid.biz.passport.remote

import android.support.annotation.Keep

@Keep
data class SASimpleUserInfo(
    var nickName: String = "",
    var gender: Int = 0,
    var uid: Long = 0,
    var avatarUrl: String = ""
) {
    companion object {
        @JvmStatic
        val EMPTY = SASimpleUserInfo()
    }
}
