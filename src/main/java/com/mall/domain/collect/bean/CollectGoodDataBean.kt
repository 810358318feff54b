/*
 * Response model that adds the vo holding the favorites page to BaseModel.
 */
package com.mall.domain.collect.bean

import android.support.annotation.Keep

import com.mall.base.BaseModel

@Keep
class CollectGoodDataBean : BaseModel() {
    /**
     * 返回的vo对象
     */
    var vo: CollectGoodVO? = null
}
