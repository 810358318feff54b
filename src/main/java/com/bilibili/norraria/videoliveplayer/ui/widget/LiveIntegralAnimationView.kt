package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.base.BiliContext
import app.player.DensityUtil
import common.R
import app.player.UiUtils

class LiveIntegralAnimationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    interface OnCloseClickListener {
        fun onClose()
    }

    // 组件高度占宽度的比例
    val groupRatio = 0.14f
    val fireRatio = 0.75f
    val fireRadiu = 3f
    // 火焰右边距相对火焰宽度的比例
    val fireMarginRatio = 0.48214287f

    // 图片长宽是300:42
    var maxHeight = 56

    // 最大宽度
    var maxWidth = maxHeight * 300 / 42

    // 动态宽度
    var actulWindth = 0
    var actulRadio = 0f
    // margin结合ratio比例计算
    var fireRightMargin = 0

    var curTime = 0

    private var viewCache: HashMap<Int, View>? = null

    var onCloseClickListener: OnCloseClickListener? = null

    init {
        inflate(context, R.layout.bili_app_live_integral_animation_view, this)

        // Fire has negative top and right margins, so it must draw outside the bounds without
        // being clipped.
        clipChildren = false
        // Width in dp is the screen width minus 75, capped at maxWidth (56 * 300 / 42 = 400). A
        // 360dp screen gives 285.
        actulWindth = (UiUtils.px2dp(context, DensityUtil.getScreenWidth(context).toFloat()) - 75).toInt()
        if (actulWindth > maxWidth) {
            actulWindth = maxWidth
        }
        // Design sizes are given for a 300-wide layout, so this ratio scales them. For example,
        // 285 / 300 = 0.95.
        actulRadio = actulWindth / 300f

        var fireView = findViewCached(R.id.fire) as ImageView
        var fireViewParams = fireView.layoutParams as FrameLayout.LayoutParams
        fireViewParams.width = DensityUtil.dp2px(context, 112 * actulRadio).toInt()
        fireViewParams.height = DensityUtil.dp2px(context, 84 * actulRadio).toInt()
        fireViewParams.topMargin = DensityUtil.dp2px(context, -3 * actulRadio).toInt()
        // A negative margin pushes the fire past the right edge by about 48% of its own width. At
        // ratio 1 it is 112dp wide and sticks out 54dp.
        fireViewParams.rightMargin = DensityUtil.dp2px(context, -112 * actulRadio * fireMarginRatio).toInt()
        // This base offset is kept so updateProgress can add the progress shift to it.
        fireRightMargin = fireViewParams.rightMargin
        fireView.layoutParams = fireViewParams

        (findViewCached(R.id.time) as TextView).scaleX = actulRadio
        (findViewCached(R.id.time) as TextView).scaleY = actulRadio

        // Closing only hides the view. The next updateProgress call shows it again.
        findViewCached(R.id.close).setOnClickListener {
            this@LiveIntegralAnimationView.visibility = View.GONE
            onCloseClickListener?.onClose()
        }
    }

    /**
     * The parent's specs are ignored. Size always comes from actulWindth, with height at 0.14 of
     * width. For example, 285dp at density 2 gives 570 x 79 px.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val parentWidth = DensityUtil.dp2px(context, actulWindth.toFloat()).toInt()
        val parentHeight = (parentWidth * groupRatio).toInt()
        for (i in 0 until childCount) {
            measureChild(
                getChildAt(i),
                MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(parentWidth, parentHeight)
    }

    fun updateProgress(progress: Float, time: Float) {
        if (this.visibility == View.GONE) {
            this.visibility = View.VISIBLE
        }
        val progressView = findViewCached(R.id.progress_view)
        var layoutParams = progressView.layoutParams as FrameLayout.LayoutParams
        // Progress is a fraction of the width trimmed from the right. At 0 the bar is full. At 0.5
        // on 285dp the margin is 142.5dp.
        layoutParams.rightMargin = DensityUtil.dp2px(
            this.context, progress * actulWindth
        ).toInt()
        progressView.layoutParams = layoutParams


        val fireView = findViewCached(R.id.fire) as ImageView
        var fireViewParams = fireView.layoutParams as FrameLayout.LayoutParams
        // The fire moves with the bar's end while keeping its base overhang.
        fireViewParams.rightMargin = DensityUtil.dp2px(
            this.context,
            progress * actulWindth
        ).toInt() + fireRightMargin;
        fireView.layoutParams = fireViewParams


        // Time is truncated to whole seconds, and the spans are rebuilt only when that value
        // changes.
        if (curTime != time.toInt()) {
            curTime = time.toInt()
            updateTimeText()
        }
    }

    private fun updateTimeText() {
        // Single digits are padded to two, so 7 becomes "07".
        val timeString = if (curTime < 10) {
            "0$curTime"
        } else {
            curTime.toString()
        }

        val spannableStringBuilder = SpannableStringBuilder(timeString)
        val len = timeString.length
        // Each digit character is drawn by its own image span.
        for (i in 0 until len) {
            val num = timeString.substring(i, i + 1)
            spannableStringBuilder.setSpan(
                createNumberSpan(num.toInt()), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // A trailing "s" is appended, then covered by the seconds image.
        spannableStringBuilder.append("s")
        val second =
                ImageSpan(BiliContext.getApplication()!!, R.drawable.ic_live_integral_count_s, ImageSpan.ALIGN_BOTTOM)
        spannableStringBuilder.setSpan(
            second, spannableStringBuilder.length - 1, spannableStringBuilder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        (findViewCached(R.id.time) as TextView).text = spannableStringBuilder
    }

    private fun createNumberSpan(num: Int): ImageSpan? {
        val imageId = getDigitResId(num)
        return if (imageId == 0) null else ImageSpan(BiliContext.getApplication()!!, imageId, ImageSpan.ALIGN_BOTTOM)
    }

    private fun getDigitResId(digit: Int): Int {
        return when (digit) {
            0 -> R.drawable.ic_live_integral_count_0
            1 -> R.drawable.ic_live_integral_count_1
            2 -> R.drawable.ic_live_integral_count_2
            3 -> R.drawable.ic_live_integral_count_3
            4 -> R.drawable.ic_live_integral_count_4
            5 -> R.drawable.ic_live_integral_count_5
            6 -> R.drawable.ic_live_integral_count_6
            7 -> R.drawable.ic_live_integral_count_7
            8 -> R.drawable.ic_live_integral_count_8
            9 -> R.drawable.ic_live_integral_count_9
            else -> 0
        }
    }

    /**
     * Lookups by id are cached in a map that is created on first use.
     */
    fun findViewCached(id: Int): View {
        var viewCache = viewCache
        if (viewCache == null) {
            viewCache = HashMap()
            this.viewCache = viewCache
        }
        var cView = viewCache[id]
        if (cView == null) {
            cView = findViewById(id)
            viewCache.put(id, cView)
        }
        return cView!!
    }
}
