/*
 * Plain holder for sharing data: text, links, ids and a numeric type, all nullable.
 */
package com.mall.domain.collect.bean

import android.support.annotation.Keep

@Keep
class CollectShareBean {
    var title: String? = null
    var text: String? = null
    var url: String? = null
    var imageUrl: String? = null
    var id: String? = null
    var type: Int? = null
    var shopId: String? = null
    var mid: Long? = null
}
