/*
 * Turns one card JSON object into its model. The view type picks the model class, fastjson casts
 * the object into it, and the result gets its view type plus integer codes for its goto strings.
 * Returns null when no class matches the view type.
 */
package com.bilibili.pegasus.api

import android.support.annotation.WorkerThread
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.parser.ParserConfig
import com.alibaba.fastjson.util.TypeUtils
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.CardTypeEnum
import com.bilibili.pegasus.card.base.CardTypes2
import tv.danmaku.android.log.BLog

/**
 * 将json转换成对应的model，其中设置了 viewType、cardGotoType、gotoType，若找不到对应类型则返回null
 * 工作线程执行
 */
@WorkerThread
@JvmOverloads
fun parseItem(json: JSONObject, viewType: Int): BasicIndexItem? {
    val item: BasicIndexItem?
    val type: CardTypeEnum? = CardTypes2.getCardType(viewType)
    if (type == null) {
        BLog.e("TMFeed", "Can't find type of " + json.getString("card_type"))
        item = null
    } else {
        // 在cast之前注册该类型
        ParserConfig.getGlobalInstance().registerIfNotExists(type.impl, type.impl.modifiers, true, false, true, true)
        item = TypeUtils.cast(json, type.impl, ParserConfig.getGlobalInstance())
        item?.viewType = viewType
        item?.apply {
            // A null cardGoto or goTo gives 0; otherwise the String hash is stored, so later code
            // compares goto kinds as ints.
            cardGotoType = cardGoto?.hashCode() ?: 0
            gotoType = goTo?.hashCode() ?: 0
        }
    }
    return item
}
