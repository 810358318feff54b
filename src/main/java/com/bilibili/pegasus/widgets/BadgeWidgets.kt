package com.bilibili.pegasus.widgets

import android.content.Context
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView
import tv.danmaku.bili.R

/** A card title led by its badge, the badge drawn as a bordered tag (RoundedTagSpan). */
object BadgeWidgets {

    /** Shows the title alone when the badge is blank. */
    @JvmStatic
    fun setTitleWithBadge(context: Context, view: TextView, title: CharSequence?, badge: String?) {
        if (badge.isNullOrBlank()) {
            view.text = title
            return
        }
        val color = ContextCompat.getColor(context, R.color.theme_color_secondary)
        val params = RoundedTagSpan.TagSpanLayoutParams(color, color, 8, Paint.Style.STROKE)
        params.textSize = view.textSize * 0.7f
        params.setPadding(8, 2, 8, 2)
        val text = SpannableStringBuilder(badge)
        text.setSpan(RoundedTagSpan(params), 0, badge.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = text.append(' ').append(title ?: "")
    }
}
