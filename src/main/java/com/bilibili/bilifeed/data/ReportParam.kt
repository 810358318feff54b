/*
 * Binds a JSON object with a table_id string and a params list of untyped values.
 */
package com.bilibili.bilifeed.data

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class ReportParam {
    @JSONField(name = "table_id")
    var tableId: String? = null

    @JSONField(name = "params")
    var params: List<Any>? = null
}
