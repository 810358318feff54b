package com.bilibili.bangumi.data.page.entrance

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * One module of a home page: its title, style (how it shows), id, cards and how many of them show,
 * its headers, switches and producer tabs.
 */
@Keep
class RecommendModule(title: String? = null, cards: List<CommonCard?>? = null, style: String? = null,
                      cardDisplayCount: Int = 0, attr: ModuleAttr? = null, headers: List<ModuleHeader?>? = null,
                      producers: List<Producer>? = emptyList()) {
    @JvmField @JSONField(name = "title") var title: String? = title
    @JvmField @JSONField(name = "style") var style: String? = style
    @JvmField @JSONField(name = "module_id") var moduleId: String? = null
    @JvmField @JSONField(name = "type") var type: String? = null
    @JvmField @JSONField(name = "cards") var cards: List<CommonCard?>? = cards
    @JvmField @JSONField(name = "size") var cardDisplayCount: Int = cardDisplayCount
    @JvmField @JSONField(name = "attr") var attr: ModuleAttr? = attr
    @JvmField @JSONField(name = "headers") var headers: List<ModuleHeader?>? = headers
    // fastjson builds a module through this constructor and passes null for a key the reply lacks
    @JvmField @JSONField(name = "producers") var producers: List<Producer> = producers ?: emptyList()
    @JvmField @JSONField(name = "wids") var wids: Array<Long>? = null

    /** Whether the module's "change a batch" cards were loaded. */
    @JvmField var exchangeLoaded: Boolean = false
}
