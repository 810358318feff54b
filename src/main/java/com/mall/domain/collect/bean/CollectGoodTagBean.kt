/*
 * Groups the tag names of one favorited goods entry into three name lists and one single name,
 * each null when absent.
 */
package com.mall.domain.collect.bean

import android.support.annotation.Keep

@Keep
class CollectGoodTagBean {

    /**
     * 商品关联的营销活动列表
     */
    var marketingTagNames: List<String>? = null

    /**
     * 商品关联的标签列表
     */
    var itemTagNames: List<String>? = null

    /**
     * 商品关联运营专区名称
     */
    var recommendTagNames: List<String>? = null

    /**
     * 限时、限量标签
     */
    var typeAndLimitTagName: String? = null

}
