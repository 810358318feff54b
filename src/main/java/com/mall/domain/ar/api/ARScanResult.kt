/*
 * Response for the AR scan call; fastjson maps the JSON field "vo" onto scanResult.
 */
package com.mall.domain.ar.api

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.mall.base.BaseModel

@Keep
class ARScanResult : BaseModel() {

    @JSONField(name = "vo")
    var scanResult: ScanResult? = null

}
