package com.bilibili.app.comm.list.common.widget

import android.content.Context
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.text.Html
import android.util.AttributeSet
import com.bilibili.magicasakura.widgets.TintTextView

/** A tinted text view that shows a title's HTML, its highlighted keywords (<em class="keyword">) in the given colour. */
class HtmlTintTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TintTextView(context, attrs) {

    fun setHtmlText(html: String?, @ColorRes keywordColor: Int) {
        if (html == null) {
            text = null
            return
        }
        val color = String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, keywordColor))
        text = Html.fromHtml(html.replace("<em class=\"keyword\">", "<font color=\"$color\">").replace("</em>", "</font>"))
    }
}
