/*
 * Response payload whose verification details arrive under the JSON key vo and are stored in
 * qrCodeVerifyVoBean.
 */
package com.mall.domain.qrcode.bean

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.mall.base.BaseModel
import java.io.Serializable

@Keep
class QRCodeVerifyDataBean : BaseModel(), Serializable {
    @JSONField(name = "vo")
    var qrCodeVerifyVoBean: QRCodeVerifyVoBean? = null
}
