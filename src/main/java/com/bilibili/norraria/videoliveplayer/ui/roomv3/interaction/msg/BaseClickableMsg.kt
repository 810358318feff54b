/*
 * Base for chat messages that render in two styles and report taps. Subclasses supply
 * buildNormalText and buildShadowText; displayText and shadowText call them on every read, so each
 * read returns a freshly built text. nameSpan and the spans from createUidSpan read clickListener
 * at tap time, so a listener set after the text was built still receives the click.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

abstract class BaseClickableMsg {
    var msgId: Long = 0L

    var senderUid: Long = 0

    // 点击事件回调
    var clickListener: ClickCallback? = null

    abstract fun buildNormalText(): CharSequence

    abstract fun buildShadowText(): CharSequence

    /**
     * 把点击事件set到文字里面
     */
    val displayText: CharSequence
        get() = buildNormalText()

    val shadowText: CharSequence
        get() = buildShadowText()

    open val sourceName: String
        get() = "danmu"

    /**
     * One span per message, and it passes msgId where the callback's first parameter is named uid.
     */
    val nameSpan: ClickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            clickListener?.onUserClickMsg(msgId, sourceName, this@BaseClickableMsg)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    fun createUidSpan(uidForCard: Long): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickListener?.onUserClick(uidForCard, sourceName)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
    }

    interface ClickCallback {
        fun onUserClickMsg(uid: Long, sourceName: String, msg: BaseClickableMsg)

        fun onUserClick(uid: Long, sourceName: String)
    }
}
