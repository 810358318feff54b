/*
 * Holds one favorited goods entry parsed by fastjson, each property bound to its JSON key through
 * @JSONField. The key priceDesc fills the property price, a list of Doubles, and nested tag data
 * parses into CollectGoodTagBean. Lists of these entries arrive through CollectGoodVO and
 * ColletGoodDataBean.
 */
package com.mall.domain.collect.bean

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class CollectGoodBean {

    /**
     * 收藏的商品ID
     */
    @JSONField(name = "itemsId")
    var itemsId: Long? = 0

    /**
     * 商品介绍
     */
    @JSONField(name = "brief")
    var brief: String? = null

    /**
     * 商品标签
     */
    @JSONField(name = "tags")
    var tags: CollectGoodTagBean? = null

    /**
     * 商品详情h5页面
     */
    @JSONField(name = "jump2GoodsDetail4H5")
    var jump2GoodsDetail4H5: String? = null

    /**
     * 商品图片
     */
    @JSONField(name = "img")
    var img: List<String>? = null

    @JSONField(name = "priceSymbol")
    var priceSymbol: String? = null

    /**
     * 商品标题
     */
    @JSONField(name = "title")
    var title: String? = null

    /**
     * 商品分享的跳转链接
     */
    @JSONField(name = "shareJumpUrl")
    var shareJumpUrl: String? = null

    /**
     * 商店ID
     */
    @JSONField(name = "shopId")
    var shopId: Long? = 0

    @JSONField(name = "storeShowText")
    var storeShowText: String? = null

    /**
     * 商品价格
     */
    @JSONField(name = "priceDesc")
    var price: List<Double>? = null


    /**
     * 去到商品在商店的首页
     */
    @JSONField(name = "mallIndexSchema")
    var mallIndexSchema: String? = null

    /**
     * 商店的名称
     */
    @JSONField(name = "shopName")
    var shopName: String? = null

    @JSONField(name = "pricePrefix")
    var pricePrefix: String? = null

    /**
     * Kept as a String, so any status check is a text comparison.
     */
    @JSONField(name = "storeItemStatus")
    var storeItemStatus: String? = null
}
