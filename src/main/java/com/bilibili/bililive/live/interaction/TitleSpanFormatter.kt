/*
 * Builds a guard title line in a reused builder by filling the user name into a format pattern and
 * coloring the result's first characters.
 */
@file:JvmName("TitleSpanFormatter")

package com.bilibili.bililive.live.interaction

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan

@Suppress("unused")
fun formatGuardTitle(guardLiveTitle:String, userName:String, stringBuilder: SpannableStringBuilder,color:Int):CharSequence{
    // Both calls empty the reused builder, so it holds only this result.
    stringBuilder.clearSpans()
    stringBuilder.clear()
    if (TextUtils.isEmpty(guardLiveTitle) || TextUtils.isEmpty(userName)  ){
        stringBuilder.append(userName)
    }else{
        // guardLiveTitle is a String.format pattern, so "%s joined" with "abc" gives "abc joined".
        val tem=String.format(guardLiveTitle,userName)
        stringBuilder.append(tem)
        // Only indexes 0 and 1 get the color.
        stringBuilder.setSpan(ForegroundColorSpan(color), 0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return stringBuilder

}
