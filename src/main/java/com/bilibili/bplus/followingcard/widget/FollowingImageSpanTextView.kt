/*
 * Keeps image spans in step with the text: both text-setting overrides let the superclass store
 * the new text first, then call attachImages on it.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.bilibili.upper.widget.text.UpperImageSpannableTextView

/**
 * 每次设置文本后刷新 span
 */
open class FollowingImageSpanTextView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0) : UpperImageSpannableTextView(context, attrs, defStyle) {

    override fun setSpannableText(text: CharSequence?) {
        super.setSpannableText(text)
        // Runs after super so attachImages works on the text just set, not the previous one.
        attachImages()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        attachImages()
    }

}
