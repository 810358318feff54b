package com.bilibili.bangumi.data.page.entrance

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/** A module's switches: a header shown, its cards followable, "change a batch" offered. */
@Keep
class ModuleAttr(follow: Boolean = false, header: Boolean = false, random: Boolean = false) {
    @JvmField @JSONField(name = "follow") var follow: Boolean = follow
    @JvmField @JSONField(name = "header") var header: Boolean = header
    @JvmField @JSONField(name = "random") var random: Boolean = random
}
