/*
 * Models a gift or prop event that fastjson fills from JSON keys such as uid, uname and num. The
 * companion builds a badge span for a count. It makes a string of '1' characters and draws the
 * first with the cached head drawable for the tag and each later one with the tail drawable. Both
 * drawables are scaled to GuardResources.badgeInset height. If either drawable is missing, it
 * returns an empty builder.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.entity

import android.support.annotation.Keep
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import app.player.GuardResources
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache

@Keep
class PropItemV3 {
    @JSONField(name = "action")
    var action: String? = null

    @JSONField(name = "giftName")
    var giftName: String? = null

    @JSONField(name = "rnd")
    var rnd: String? = null

    @JSONField(name = "uid")
    var userId: Long = 0

    @JSONField(name = "uname")
    var userName: String? = null

    @JSONField(name = "giftId")
    var giftId: Long = 0

    @JSONField(name = "num")
    var giftNum: Int = 0

    @JSONField(name = "giftType")
    var giftType: Int = 0

    companion object {
        fun buildGiftNumberSpan(tagId: Long, number: Int): SpannableStringBuilder {
            val headDrawable = GiftPropsCache.getBulletHead(tagId)
            val tailDrawable = GiftPropsCache.getBulletTail(tagId)
            if (headDrawable != null && tailDrawable != null) {
                val headBitmap = headDrawable.bitmap
                val headRatio = headBitmap.width.toFloat() / headBitmap.height
                val tailBitmap = tailDrawable.bitmap
                val tailRatio = tailBitmap.width.toFloat() / tailBitmap.height
                // Each drawable is badgeInset tall and keeps its bitmap's aspect ratio. For
                // example, a 60x20 bitmap gets a width of 3 × badgeInset, truncated to Int.
                headDrawable.setBounds(0, 0, (headRatio * GuardResources.badgeInset).toInt(), GuardResources.badgeInset)
                tailDrawable.setBounds(0, 0, (tailRatio * GuardResources.badgeInset).toInt(), GuardResources.badgeInset)
                // The characters are only placeholders under the image spans; the string's length
                // sets how many images appear.
                val str = buildOnesString(number)
                val builder = SpannableStringBuilder(str)
                // Character i-1 gets the span. For "111", that puts the head at index 0 and the
                // tail at indexes 1 and 2.
                for (i in 1..str.length) {
                    val span = if (i == 1) ImageSpan(headDrawable) else ImageSpan(tailDrawable)
                    builder.setSpan(span, i - 1, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                return builder
            }
            return SpannableStringBuilder("")
        }

        private fun buildOnesString(number: Int): String {
            val strBuilder = StringBuilder("1")
            // Appends number-1 more characters, so 3 gives "111". For a number of 1 or below the
            // range is empty and the result stays "1".
            for (i in number downTo 2) {
                strBuilder.append("1")
            }
            return strBuilder.toString()
        }
    }
}
