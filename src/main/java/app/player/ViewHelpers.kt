/*
 * Small view helpers. One pair shows text or hides the TextView when there is none. The other is a
 * typed findViewById on a ViewHolder's itemView, whose view type is inferred at the call site.
 */
package app.player

import android.support.annotation.IdRes
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.view.View
import android.widget.TextView

/**
 * Set text and visible
 */
fun setTextOrHide(textView: TextView, s: String?) {
    // Null, empty and whitespace-only strings all hide the view with GONE, so it takes no layout
    // space.
    if (s.isNullOrBlank()) {
        textView.visibility = View.GONE
    } else {
        textView.visibility = View.VISIBLE
        textView.text = s
    }
}

fun setTextOrHide(textView: TextView, s: SpannableString?) {
    // The same rule applies to spans: blankness is judged on the characters alone, whatever
    // styling they carry.
    if (s.isNullOrBlank()) {
        textView.visibility = View.GONE
    } else {
        textView.visibility = View.VISIBLE
        textView.text = s
    }
}

/**
 * @receiver [RecyclerView.ViewHolder]
 */
@Suppress("UNCHECKED_CAST")
fun <I : View> RecyclerView.ViewHolder.findItemView(@IdRes id: Int): I = this.itemView.findViewById(id)
