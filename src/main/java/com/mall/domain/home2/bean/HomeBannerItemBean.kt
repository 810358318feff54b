/*
 * Plain data holder for one home banner entry, with every field nullable and unset by default.
 */
package com.mall.domain.home2.bean

import android.support.annotation.Keep

@Keep
class HomeBannerItemBean {
    var bannerId: Long? = null
    var name: String? = null
    var pic: String? = null
    var url: String? = null
    var targetUser: Int? = null
}
