/*
 * Holds favorited goods directly as a list, with no paging flag and no BaseModel parent.
 */
package com.mall.domain.collect.bean

import android.support.annotation.Keep

@Keep
class ColletGoodDataBean {
    var vo: List<CollectGoodBean>? = null
}
