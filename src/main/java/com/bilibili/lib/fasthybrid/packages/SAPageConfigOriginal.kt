/*
 * Holds one page's raw settings keyed by path; every field except path defaults to null, so an
 * unset value stays distinct from false, zero or empty.
 */
package com.bilibili.lib.fasthybrid.packages

import android.support.annotation.Keep

@Keep
data class SAPageConfigOriginal(
    var path: String = "",
    var hasNavigationBar: Boolean? = null,
    var navigationBarTitleText: String? = null,
    var navigationBarBackgroundColor: String? = null,
    var navigationBarTextStyle: String? = null,
    var backgroundColor: String? = null,
    var enablePullDownRefresh: Boolean? = null,
    var enableScrollEvent: Boolean? = null,
    var onReachBottomDistance: Int? = null,
    var disableScroll: Boolean? = null
)
