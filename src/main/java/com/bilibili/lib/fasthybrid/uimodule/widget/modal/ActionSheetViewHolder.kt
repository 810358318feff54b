/*
 * Wraps one action sheet row's TextView. applyStyle runs once when the holder is created and fixes
 * height, background, centering and single-line ellipsizing. bind runs on each reuse and sets the
 * title, text color and click handler.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.modal

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.parseColorOr

internal class ActionSheetViewHolder(private val textView: TextView) :
    RecyclerView.ViewHolder(textView) {

    fun applyStyle(darkMode: Boolean, resize: Boolean) {
        val context = textView.context

        // With resize the row is 40dp tall, otherwise 44dp, converted to pixels for the current
        // density.
        val itemHeight = if (resize) 40f.dpToPx(context) else 44f.dpToPx(context)
        textView.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, itemHeight
        )
        textView.setBackgroundColor(
            context.resources.getColor(
                if (darkMode) R.color.black_alpha70 else R.color.white
            )
        )
        textView.gravity = Gravity.CENTER
        textView.textSize = 14f
        textView.setLines(1)
        // Only horizontal padding is set, so the row height comes from the layout params alone.
        textView.setPadding(18.dpToPx(context), 0, 18.dpToPx(context), 0)
        textView.ellipsize = TextUtils.TruncateAt.END
    }

    fun bind(itemColor: String?,  title: String, onClick: ((Int) -> Unit)?) {

        textView.text = title
        // itemColor is passed to parseColorOr with R.color.black as the alternative color
        // resource.
        textView.setTextColor(textView.context.parseColorOr(itemColor, R.color.black))
        textView.setOnClickListener{
            // adapterPosition is read when the click happens rather than at bind time, so the
            // index stays current after items move. It can be RecyclerView.NO_POSITION while a
            // layout update is pending.
            onClick?.invoke(this.adapterPosition)
        }
    }

}
