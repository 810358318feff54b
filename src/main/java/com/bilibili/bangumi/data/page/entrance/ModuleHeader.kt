package com.bilibili.bangumi.data.page.entrance

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * A module's header: its link text, icon and link, with the module it heads (set when the page's
 * rows are built).
 */
@Keep
class ModuleHeader(title: String? = null, url: String? = null) {
    @JvmField @JSONField(name = "title") var title: String? = title
    @JvmField @JSONField(name = "url") var url: String? = url
    @JvmField @JSONField(name = "icon") var icon: String? = null

    @JvmField var parentTitle: String? = null
    @JvmField var moduleType: String = ""
    @JvmField var moduleId: String = ""
    @JvmField var fragmentType: Int = 0
    @JvmField var pageName: String? = null
    @JvmField var newPageName: String? = null
}
