/*
 * Identifies a marketing activity tied to an order by its id and numeric type, which fastjson maps
 * from the keys activityId and type.
 */
package com.mall.domain.create.submit

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class OrderActivityBean {

    /**
     * 活动id
     */
    @JSONField(name = "activityId")
    var activityId: Long? = null

    /**
     * 活动类型
     */
    @JSONField(name = "type")
    var type: Int? = null
}
