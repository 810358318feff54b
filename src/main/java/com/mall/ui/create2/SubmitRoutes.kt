/*
 * Each route is the fixed scheme followed by a path from MallUrlBuilder, and each request code is
 * an offset added to baseCode.
 */
package com.mall.ui.create2

import com.mall.base.context.MallUrlBuilder

// Router URLs and request codes of the pages opened from the order submit page.
object SubmitRoutes {
    /**
     * With base 170: address 175, buyer 176, coupon 177, seckill 180, invalid 181.
     */
    private val baseCode = 170
    private val scheme = "shopapp://"
    val addressUrl = scheme + MallUrlBuilder.buildMallPath("submit/address")
    val addressCode = baseCode + 5
    val buyerUrl = scheme + MallUrlBuilder.buildMallPath("submit/buyer")
    val buyerCode = baseCode + 6
    val couponUrl = scheme + MallUrlBuilder.buildMallPath("submit/coupon")
    val couponCode = baseCode + 7
    val seckillUrl = scheme + MallUrlBuilder.buildMallPath("submit/seckill")
    val seckillCode = baseCode + 10
    val invalidUrl = scheme + MallUrlBuilder.buildMallPath("submit/invalid")
    val invalidCode = baseCode + 11
}
