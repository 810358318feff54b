/*
 * Serializable sku entry, where id defaults to 0 and name and price default to null.
 */
package com.mall.domain.qrcode.bean

import android.support.annotation.Keep
import java.io.Serializable

@Keep
class SkuBean : Serializable {
    var id: Int = 0
    var name: String? = null
    var price: String? = null
}
