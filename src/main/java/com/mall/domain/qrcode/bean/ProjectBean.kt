package com.mall.domain.qrcode.bean

import android.support.annotation.Keep
import java.io.Serializable

/** The show of a verified ticket (the verify answer's "project"). */
@Keep
class ProjectBean : Serializable {
    var id: Int = 0
    var name: String? = null
}
