package tv.danmaku.bili.ui.video.helper

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import app.player.NeuronsEventReporter
import tv.danmaku.bili.R

/*
 * The values that the video page's danmaku input bar (VideoDetailDanmakuInputHelper) reads once,
 * each from the app's resources, and the listeners of its tab strip and of its width animations.
 */

/** The input's hint while no danmaku is being written. */
class DefaultHintFactory(private val context: Context?) : () -> CharSequence {
    override fun invoke(): CharSequence = context!!.getString(R.string.new_danmaku_input_hint_default)
}

/** The input's hint while the input dialog is open. */
class WritingHintFactory(private val context: Context?) : () -> CharSequence {
    override fun invoke(): CharSequence = context!!.getString(R.string.new_danmaku_input_hint_writing)
}

/** The input's width beside the switch. */
class NewInputMinWidthFactory(private val context: Context?) : () -> Int {
    override fun invoke(): Int = context!!.resources.getDimensionPixelSize(R.dimen.new_danmaku_input_min_width)
}

/** The input's width on a page whose danmaku are closed (it takes the switch's place). */
class NewInputMaxWidthFactory(private val context: Context?) : () -> Int {
    override fun invoke(): Int = context!!.resources.getDimensionPixelSize(R.dimen.new_danmaku_input_max_width)
}

/** The width the input's background narrows to when the input is switched off: the switch's. */
class NewInputSwitchMinWidthFactory(private val context: Context?) : () -> Int {
    override fun invoke(): Int = context!!.resources.getDimensionPixelSize(R.dimen.new_danmaku_switch_width)
}

/** The space on each side of the input. */
class NewInputPaddingFactory(private val context: Context?) : () -> Int {
    override fun invoke(): Int = context!!.resources.getDimensionPixelSize(R.dimen.new_danmaku_input_padding)
}

class NewInputTextColorFactory(private val context: Context?) : () -> Int {
    override fun invoke(): Int = ContextCompat.getColor(context!!, R.color.new_danmaku_input_text)
}

class NewInputBgColorFactory(private val context: Context?) : () -> Int {
    override fun invoke(): Int = ContextCompat.getColor(context!!, R.color.new_danmaku_input_bg)
}

class NewSwitchBgColorFactory(private val context: Context?) : () -> Int {
    override fun invoke(): Int = ContextCompat.getColor(context!!, R.color.new_danmaku_switch_bg)
}

/** The corner radius of the input and of its switch. */
class RadiusFactory(private val context: Context?) : () -> Float {
    override fun invoke(): Float = context!!.resources.getDimension(R.dimen.new_danmaku_input_radius)
}

/** The switch's background, one drawable that the bar recolours and reshapes. */
class SwitchDrawableFactory : () -> GradientDrawable {
    override fun invoke(): GradientDrawable = GradientDrawable()

    companion object {
        @JvmField
        val INSTANCE = SwitchDrawableFactory()
    }
}

/** The page's tabs: a move to the comment tab (the second) is reported. */
class PageChangeListener : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        if (position == 1) {
            NeuronsEventReporter.reportCommentsTabClick()
        }
    }
}

/** Narrows the input's background to the animated width. */
open class InputShrinkListener(private val params: ViewGroup.LayoutParams, private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        params.width = animation.animatedValue as Int
        view.layoutParams = params
    }
}

/** Widens the input's background to the animated width (the same update, run the other way). */
class InputExpandListener(params: ViewGroup.LayoutParams, view: View) : InputShrinkListener(params, view)
