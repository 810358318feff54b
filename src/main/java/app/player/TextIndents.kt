package app.player

import android.text.SpannableString
import android.text.Spanned
import android.text.style.LeadingMarginSpan
import android.widget.TextView

/** The width that the view's text takes, with the view's horizontal padding. */
fun measureTextWidth(textView: TextView): Int =
    textView.paint.measureText(textView.text?.toString() ?: "").toInt() + textView.paddingLeft + textView.paddingRight

/** The text with its first line indented by the given pixels (for a tag drawn over its start). */
fun indentText(text: String?, indent: Int): CharSequence {
    val spannable = SpannableString(text ?: "")
    spannable.setSpan(LeadingMarginSpan.Standard(indent, 0), 0, spannable.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    return spannable
}
