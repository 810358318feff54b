/*
 * One page of favorited goods, with hasNextPage telling whether more pages follow.
 */
package com.mall.domain.collect.bean

import android.support.annotation.Keep

@Keep
class CollectGoodVO {
    /**
     * 数据列表
     */
    var list: List<CollectGoodBean>? = null
    var hasNextPage: Boolean? = null
}
