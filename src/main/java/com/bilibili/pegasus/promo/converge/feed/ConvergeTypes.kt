/*
 * Defines view type ids for the converge feed cards, each the hashCode of a fixed string.
 * getItemClass maps such an id to the class its item data is read as and returns null for any
 * other id.
 */
package com.bilibili.pegasus.promo.converge.feed

import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.AiConvergeItem

val smallCoverType = "small_cover_v8".hashCode()
// 描述
val introductionType = "introduction".hashCode()

// 空的底部
val footerEmptyType = "converge_footer_empty".hashCode()

fun getItemClass(viewType: Int): Class<out BasicIndexItem>? {
    return when (viewType) {
        // Only the small cover card needs AiConvergeItem; the description and empty footer use the
        // plain BasicIndexItem.
        smallCoverType -> AiConvergeItem::class.java
        introductionType -> BasicIndexItem::class.java
        footerEmptyType -> BasicIndexItem::class.java
        else -> null
    }
}
