/*
 * Fields of the AR scan response; count stays zero when absent.
 */
package com.mall.domain.ar.api

import android.support.annotation.Keep

@Keep
class ScanResult {
    var count: Int = 0

    var jumpUrl: String? = null

    var tips: String? = null
}
