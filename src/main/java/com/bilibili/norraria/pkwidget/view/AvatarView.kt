package com.bilibili.norraria.pkwidget.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.lib.image.ImageLoader

/**
 * An anchor's avatar in a PK's bar: the face with the anchor's name under it, a lead mark while
 * the anchor leads, a victory mark once the anchor wins, and a pulse while the winner's effect
 * plays.
 */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private val face = ImageView(context)
    private val name = TextView(context)
    private val leadPendant = View(context)
    private val victoryPendant = View(context)
    private var pulse: ObjectAnimator? = null

    init {
        val size = dp(28f)
        addView(face, LayoutParams(size, size, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9f)
        name.gravity = Gravity.CENTER
        name.setPadding(dp(3f), 0, dp(3f), 0)
        addView(name, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP).apply {
            topMargin = size - dp(6f)
        })
        leadPendant.background = GradientDrawable().apply { setColor(Color.parseColor("#FFFFB027")); cornerRadius = dp(4f).toFloat() }
        leadPendant.visibility = View.GONE
        addView(leadPendant, LayoutParams(dp(8f), dp(8f), Gravity.END or Gravity.TOP))
        victoryPendant.background = GradientDrawable().apply { setColor(Color.parseColor("#FFFB7299")); cornerRadius = dp(5f).toFloat() }
        victoryPendant.visibility = View.GONE
        addView(victoryPendant, LayoutParams(dp(10f), dp(10f), Gravity.START or Gravity.TOP))
    }

    fun loadAvatar(url: String?) {
        ImageLoader.getInstance().loadImage(url, face)
    }

    /** The name label: its text, background and text colours. */
    fun setMsgStyle(text: String, backgroundColor: Int, textColor: Int) {
        name.text = text
        name.setTextColor(textColor)
        name.background = GradientDrawable().apply { setColor(backgroundColor); cornerRadius = dp(6f).toFloat() }
    }

    fun showLeadPendant(show: Boolean) {
        leadPendant.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun showVictoryPendant(show: Boolean) {
        victoryPendant.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun startProgressAnimation() {
        stopProgressAnimation()
        pulse = ObjectAnimator.ofFloat(face, "alpha", 1f, 0.5f, 1f).apply {
            duration = 800
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    fun stopProgressAnimation() {
        pulse?.cancel()
        pulse = null
        face.alpha = 1f
    }

    override fun onDetachedFromWindow() {
        stopProgressAnimation()
        super.onDetachedFromWindow()
    }

    private fun dp(value: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
