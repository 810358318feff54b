/*
 * Shows a fixed message string under a single colour span. The shadowed rendering returns exactly
 * the same text.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * 纯文本消息
 */
class PlainTextMessage(private val message: String) : BaseClickableMsg() {

    override fun buildNormalText(): CharSequence {
        val sb = SpannableStringBuilder()
        sb.append(message)
        sb.setSpan(ForegroundColorSpan(-36199), 0, message.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sb
    }

    /**
     * Delegates, so each call builds a new builder.
     */
    override fun buildShadowText(): CharSequence {
        return buildNormalText()
    }

}
