/*
 * Request data naming which favorited goods to remove, by goods id and shop id.
 */
package com.mall.domain.collect.bean

import android.support.annotation.Keep

@Keep
class CollectGoodCancelBean {

    /**
     * 商品id
     */
    var itemsId: Long? = null

    /**
     * 店铺
     */
    var shopId: Long? = null

    /**
     * 收藏类型
     */
    var wishType: String? = "2"


    /**
     * The only constructor requires non-null ids, while wishType keeps its default "2".
     */
    constructor(itemsId: Long, shopId: Long) {
        this.itemsId = itemsId
        this.shopId = shopId
    }
}
