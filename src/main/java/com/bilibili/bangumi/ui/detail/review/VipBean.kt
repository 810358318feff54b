/*
 * Kept VIP fields, each an Int that defaults to zero.
 */
package com.bilibili.bangumi.ui.detail.review

import android.support.annotation.Keep

@Keep
data class VipBean(
        var vipType: Int = 0,
        var themeType: Int = 0,
        var vipStatus: Int = 0
) {
}
