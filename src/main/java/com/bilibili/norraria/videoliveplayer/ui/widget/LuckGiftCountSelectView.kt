/*
 * Lets the user pick a gift count: the custom-count entry from the inflated layout stays as the
 * first child, and setCounts adds one tappable TextView per preset count after it. Both kinds of
 * view go to the same onClick, which passes an Int to onCountSelectListener. That Int is parsed
 * from a tapped preset's text or comes from the input dialog's result. setIsBlack switches the
 * theme and the colour used for presets, so it should be called before setCounts for new presets
 * to match.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ResourceIds
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.norraria.norraria.liveweb.callhandler.ValidateRule
import com.norraria.norraria.liveweb.widget.GiftCountInputDialog

class LuckGiftCountSelectView : LinearLayout, View.OnClickListener {
    private var textColor: Int
    private lateinit var customCountView: TextView
    var onCountSelectListener: OnCountSelectListener? = null

    /**
     * Both constructors do the same setup, so a change to one has to be copied to the other.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(ResourceIds.Layouts.layout_luck_gift_count_select, this)
        customCountView = findViewById(ResourceIds.Ids.custom_count)
        customCountView.setOnClickListener(this)
        textColor = getContext().resources.getColor(ResourceIds.ColorIds.theme_color_live_text_major)

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(ResourceIds.Layouts.layout_luck_gift_count_select, this)
        customCountView = findViewById(ResourceIds.Ids.custom_count)
        customCountView.setOnClickListener(this)
        textColor = getContext().resources.getColor(ResourceIds.ColorIds.theme_color_live_text_major)

    }

    fun setCounts(counts: List<Int>) {
        // Removes every child from the last down to index 1, keeping the first child. Going
        // backwards keeps the remaining indices valid: with 4 children, indices 3, 2 and 1 are
        // removed in that order.
        for (i in childCount - 1 downTo 1) {
            removeViewAt(i)
        }
        counts.iterator().forEach {
            val count = it
            val countText = TextView(context)
            countText.text = count.toString()
            // This uses the textColor in effect now; presets added earlier keep the colour they
            // were given.
            countText.setTextColor(textColor)
            countText.textSize = 13f
            val padding = LiveEventReporter.dipToPx(context, 6f)
            countText.setPadding(padding, 0, padding, 0)
            countText.gravity = Gravity.CENTER_VERTICAL
            // Each preset fills the parent's width and is 32 dp high.
            countText.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LiveEventReporter.dipToPx(context, 32f)
            )
            countText.setOnClickListener(this)
            addView(countText)
        }

    }


    fun setIsBlack(isBlack: Boolean) {
        if (isBlack) {
            setBackgroundResource(ResourceIds.DrawableIds.bg_live_luck_gift_count_select_bubble_black)
            customCountView.setBackgroundResource(ResourceIds.DrawableIds.bg_luck_gift_count_edit_black)
            customCountView.setTextColor(context.resources.getColor(ResourceIds.ColorIds.theme_color_live_text_white))
            textColor = context.resources.getColor(ResourceIds.ColorIds.theme_color_live_text_white)
        } else {
            setBackgroundResource(ResourceIds.DrawableIds.bg_live_luck_gift_count_select_bubble)
            customCountView.setBackgroundResource(ResourceIds.DrawableIds.bg_luck_gift_count_edit)
            customCountView.setTextColor(context.resources.getColor(ResourceIds.ColorIds.theme_color_live_text_major))
            textColor = context.resources.getColor(ResourceIds.ColorIds.theme_color_live_text_major)
        }
    }


    override fun onClick(v: View?) {
        // The custom entry is also a TextView, so it has to be matched by id before the general
        // TextView branch.
        if (v?.id == ResourceIds.Ids.custom_count) {
            // The dialog needs an Activity; with any other context the tap does nothing.
            if (context is Activity) {
                GiftCountInputDialog(
                    context as Activity,
                    context.getString(ResourceIds.StringIds.live_luck_gift_custom_input_hint),
                    emptyList<ValidateRule>(),
                    6
                ) {
                    if (onCountSelectListener != null) {
                        // The dialog's text result is turned into an Int before it reaches the
                        // listener.
                        onCountSelectListener!!.onCountSelected(it.toInt())
                    }
                }.show()
            }
        } else if (v != null && v is TextView) {
            if (onCountSelectListener != null) {
                // Preset text was written from an Int in setCounts, so parsing it gives back that
                // count.
                onCountSelectListener?.onCountSelected(v.text.toString().toInt())
            }
        }
    }

    interface OnCountSelectListener {
        fun onCountSelected(count: Int)
    }
}
