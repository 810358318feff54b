/*
 * Mutable holder for a review author's name, numeric id, avatar and optional VipBean.
 */
package com.bilibili.bangumi.ui.detail.review

import android.support.annotation.Keep

@Keep
data class AuthorBean constructor(
        var uname: String? = null,
        var mid: Long = 0,
        var avatar: String? = null,
        var vip: VipBean? = null
)
