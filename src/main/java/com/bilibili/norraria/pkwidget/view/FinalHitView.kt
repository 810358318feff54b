package com.bilibili.norraria.pkwidget.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bilibili.norraria.pkwidget.widget.BibiCountdownView

/**
 * The middle of a PK's bar: in the final hit (the PK's last stretch) it shows "Final hit" and the
 * time left on the PK's countdown widget; otherwise it is hidden.
 */
class FinalHitView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val label = TextView(context)
    val countdownView = BibiCountdownView(context, null)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        label.text = "Final hit"
        label.setTextColor(Color.WHITE)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        addView(label)
        addView(countdownView)
        visibility = View.GONE
    }

    fun setFinalHit(finalHit: Boolean) {
        if (!finalHit) {
            countdownView.cancelCountdown()
        }
        visibility = if (finalHit) View.VISIBLE else View.GONE
    }

    /** Counts down from time seconds. */
    fun startCountdown(time: Int) {
        countdownView.startCountdown(time * 1000L)
    }
}
