/*
 * Small view helpers that set content and switch a view between VISIBLE and GONE, plus an app-wide
 * string lookup.
 */
@file:JvmName("UiUtils2")

package app.player

import android.support.annotation.StringRes
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.base.BiliContext

fun TextView.setTextOrHide(textRes: Int?) {
    if (textRes != null) {
        setText(textRes)
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}

fun ImageView.setImageOrHide(visible: Boolean, drawableRes: Int?) {
    if (visible && drawableRes != null) {
        setImageResource(drawableRes)
        visibility = View.VISIBLE
    } else {
        visibility = View.GONE
    }
}

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Gives default when BiliContext has no application yet.
 */
fun getString(@StringRes resId: Int, default: String = ""): String {
    return BiliContext.getApplication()?.getString(resId) ?: default
}
