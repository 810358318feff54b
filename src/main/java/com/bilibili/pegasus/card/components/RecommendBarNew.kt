package com.bilibili.pegasus.card.components

import android.content.Context
import android.util.AttributeSet
import app.player.parseColorOrZero
import com.bilibili.pegasus.api.modelv2.Tag

/**
 * The recommend bar of the newer cards, which takes the whole reason tag; colours that fail to
 * parse become 0.
 */
class RecommendBarNew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        RecommendBar(context, attrs) {

    fun setTagData(tag: Tag) {
        setStyle(tag.bgColor.parseColorOrZero(), tag.borderColor.parseColorOrZero(), tag.bgStyle, tag.rightIconType)
        setLeftIcon(tag.iconUrl)
        setRecommendReason(tag.text)
        setRecommendReasonColor(tag.textColor.parseColorOrZero())
    }
}
