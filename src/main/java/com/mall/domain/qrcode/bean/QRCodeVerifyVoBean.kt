/*
 * Serializable holder for verification details: project, screen list, sku and seat, all nullable.
 */
package com.mall.domain.qrcode.bean

import android.support.annotation.Keep
import java.io.Serializable

@Keep
class QRCodeVerifyVoBean : Serializable {
    var project: ProjectBean? = null
    var screen: List<ScreenBean>? = null
    var sku: SkuBean? = null
    var seat: String? = null
}
