/*
 * A FrameLayout that inflates a countdown layout and offers setters for a prize image, a countdown
 * text view and a count badge. Every child lookup goes through findCachedView, which fills a
 * per-instance id-to-view map on first use. The countdown view has two styles:
 * startProgressAnimation clears any running animation, applies theme progress and dark background
 * colors and animates from `from` to `to`, while resetTimeCountStyle makes the progress
 * transparent and releases the animation.
 */
package com.bilibili.bililive.videoliveplayer.ui.widget

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.player.ResourceIds2
import app.player.ThemeUtils
import com.bilibili.bililive.videoliveplayer.ui.widget.text.ProgressAnimateTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView

class LiveRoomGiftLotteryView : FrameLayout {
    /**
     * Created on the first findCachedView call; maps view ids to the children found under this
     * layout.
     */
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Delegates to the JvmOverloads constructor with no attributes and style 0.
     */
    constructor(context: Context) : this(context, null)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0): super(context, attrs, defStyleAttr)

    init {
        // With a null parent the inflated root loses its XML layout params, so addView gives it
        // this FrameLayout's default params.
        addView(LayoutInflater.from(context)
                .inflate(ResourceIds2.Layouts.bili_view_small_tv_time_count, null))
    }

    fun setImgUrl(mAssetTipsPic:String) {
        // The cast is nullable, so a layout without the img id passes null to loadImage.
        ImageLoader.getInstance().loadImage(mAssetTipsPic, findCachedView(ResourceIds2.Ids.img) as StaticImageView?)
    }

    fun setTvCountTime(time:String) {
        (findCachedView(ResourceIds2.Ids.timecount) as ProgressAnimateTextView).text = time
    }

    /**
     * Writes to the same countdown view as setTvCountTime, replacing any countdown text.
     */
    fun showClickToGetAwards() {
        (findCachedView(ResourceIds2.Ids.timecount) as ProgressAnimateTextView).setText(ResourceIds2.StringIds.live_app_click_get_awards)
    }

    /**
     * Undoes the progress styling of startProgressAnimation, then forces a redraw so the cleared
     * progress disappears at once.
     */
    fun resetTimeCountStyle() {
        (findCachedView(ResourceIds2.Ids.timecount) as ProgressAnimateTextView).setProgressColor(this.getContext().getResources().getColor(android.R.color.transparent))
        (findCachedView(ResourceIds2.Ids.timecount) as ProgressAnimateTextView).setBackgroundDrawable(this.getResources().getDrawable(ResourceIds2.DrawableIds.bg_round_background_black_trans))
        (findCachedView(ResourceIds2.Ids.timecount) as ProgressAnimateTextView).releaseAnimation()
        (findCachedView(ResourceIds2.Ids.timecount) as ProgressAnimateTextView).invalidate()
    }

    /**
     * The release comes first so an earlier animation is not left running; colors and background
     * are set before starting so the first frame already uses them.
     */
    fun startProgressAnimation(from: Int, to: Int, animationListener: Animator.AnimatorListener) {
        (findCachedView(ResourceIds2.Ids.timecount) as ProgressAnimateTextView).releaseAnimation()
        (findCachedView(ResourceIds2.Ids.timecount) as ProgressAnimateTextView).setProgressColor(ThemeUtils.getThemeColorById(this.getContext(), ResourceIds2.ColorIds.theme_color_secondary))
        (findCachedView(ResourceIds2.Ids.timecount) as ProgressAnimateTextView).setBackGroundColor(this.getContext().getResources().getColor(ResourceIds2.ColorIds.black_alpha55))
        (findCachedView(ResourceIds2.Ids.timecount) as ProgressAnimateTextView).setBackgroundDrawable(this.getResources().getDrawable(ResourceIds2.DrawableIds.bg_round_background_black_trans))
        (findCachedView(ResourceIds2.Ids.timecount) as ProgressAnimateTextView).startProgressAnimation(from, to, animationListener)
    }

    fun setLotteryNums(nums: Int) {
        // Counts of 1, 0 or below hide the badge.
        if (nums > 1) {
            var numsStr: String? = null

            // Caps the shown value: 1500 shows "999+", 42 shows "42".
            if (nums > 999) {
                numsStr = "999+"
            } else {
                numsStr = nums.toString()
            }
            (findCachedView(ResourceIds2.Ids.count) as TintTextView).visibility = View.VISIBLE
            // A val copy gives the Runnable a fixed value to capture.
            val finalNumsStr = numsStr
            // The text is set on a later pass of the UI queue; a later call that hides the badge
            // does not cancel an update already posted.
            this.post(object: Runnable {
                override fun run() {
                    (findCachedView(ResourceIds2.Ids.count) as TintTextView).text = finalNumsStr
                }
            })
        } else {
            (findCachedView(ResourceIds2.Ids.count) as TintTextView).visibility = View.GONE
        }
    }

    // Looks up a child view by id once and caches the result.
    fun findCachedView(id: Int): View? {
        if (this.viewCache == null) {
            this.viewCache = HashMap<Int, View>()
        }
        var view = this.viewCache!!.get(id)
        // Only misses call findViewById; an id with no matching child stores null and is searched
        // again on every call.
        if (view == null) {
            view = this.findViewById<View>(id)
            this.viewCache!!.put(id, view)
        }
        // The non-null casts in the setters require each id to exist in the inflated layout.
        return view
    }

}
