/*
 * Pins a floating banner over a list once scrolling passes a position chosen by a subclass. The
 * banner slides in with a keyframed animation, and its colors fade at the same time. It hides when
 * the user scrolls back above that position. It is pushed upward while the item nine positions
 * later moves past the top. The banner is inflated once, lazily, into rootLayout and reused after
 * that. users and brilliantPreference are lateinit and are read when the banner first shows and
 * when the slide starts, so both setters must be called first. screenWidth is captured on the
 * first scroll-state change and drives the slide distance.
 */
package com.bilibili.bplus.followingcard.widget.recyclerView

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Build
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.player.DensityUtils2
import app.player.ErrorReporter2
import app.player.FollowingCardFragment
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.BrilliantLookEntity
import com.bilibili.bplus.followingcard.api.entity.UserProfile
import com.bilibili.bplus.followingcard.card.imageTextCard.ActiveUserPicAdapter
import com.bilibili.bplus.followingcard.helper.MathUtils
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * Subclasses supply the trigger position through getStickyPosition and handle taps on the banner
 * through onClick.
 */
abstract class BrilliantStickyListener(private val fragment: FollowingCardFragment, private val rootLayout: FrameLayout) : RecyclerView.OnScrollListener() {

    /**
     * Read by showSticky every time the banner is triggered. Reading it before setUsers throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var users: List<UserProfile>
    /**
     * Read only when the slide starts while autoSlide is true, to pick the event argument "1" or
     * "2" from hasRead.
     */
    private lateinit var brilliantPreference: BrilliantLookEntity

    fun setUsers(users: List<UserProfile>) {
        this.users = users
    }

    fun setBrilliantPreference(brilliantPreference: BrilliantLookEntity) {
        this.brilliantPreference = brilliantPreference
    }

    /**
     * Passing false hides the banner now and makes onScrolled return early. Passing true shows
     * nothing by itself; the next scroll decides.
     */
    fun setVisible(visible: Boolean) {
        this.visible = visible
        if (!visible) {
            hideSticky()
        }
    }

    /**
     * Re-arms the one-shot event that is reported on the next slide start.
     */
    fun resetAutoSlide() {
        this.autoSlide = true
    }

    //是否需要显示滑动悬浮
    private var visible = true
    /**
     * Whether the banner has been triggered. hideSticky clears it, so the next scroll past the
     * trigger point shows the banner again.
     */
    private var isShowing = false
    private var stickyView: View? = null

    //滑动动画
    private val slideAnimator: ValueAnimator
    //颜色渐变动画
    private val colorAnimator: ValueAnimator
    /**
     * When true, the next slide start reports the event and then clears this flag. Later slides
     * stay silent until resetAutoSlide is called.
     */
    private var autoSlide = true

    /**
     * Runs each time just before colorAnimator starts. The `!!` throws if the fragment has no
     * context.
     */
    private fun resolveColors() {
        val context = fragment.context!!
        val resources = context.resources
        colorBase = resources.getColor(FollowingCardR.FollowingColor.following_color_stick_base_color)
        colorElement = resources.getColor(FollowingCardR.FollowingColor.following_color_stick_element_color)
        colorNormal = resources.getColor(FollowingCardR.FollowingColor.card_repost_gray_normal)
        colorOperation = resources.getColor(FollowingCardR.FollowingColor.following_color_operation)
    }

    private var colorBase = 0
    private var colorElement = 0
    private var colorNormal = 0
    private var colorOperation = 0

    init {
        // The keyframes run from -251 up to an overshoot of 27 and settle at 0 over 650 ms. Each
        // value is passed, together with the ranges -251..0 and -screenWidth..0, to
        // MathUtils.interpolate to get the horizontal offset.
        slideAnimator = ValueAnimator.ofFloat(-251f, -242f, -119f, -35f, 23f, 27f, 23f, 9.6f, 0f)
        slideAnimator.setDuration(650)
        slideAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val rl_animal = this@BrilliantStickyListener.stickyView!!.findViewById<View>(FollowingCardR.FollowingId.rl_animal)
                rl_animal.translationX = MathUtils.interpolate(animation.animatedValue as Float, -251f, 0f, (-this@BrilliantStickyListener.screenWidth).toFloat(), 0f).toFloat()
            }
        })
        slideAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // The banner becomes visible only once the slide actually starts.
                stickyView!!.visibility = View.VISIBLE
                if (autoSlide) {
                    FollowingTraceReporter.reportDynamicEvent(
                            FollowDynamicEvent.Builder.eventId("feed_missless_sift_")
                                    .args(if (brilliantPreference.hasRead) "1" else "2").build()
                    )
                    autoSlide = false
                }
            }
        })
        // Values run from 0 to 90. Up to 60 the colors stay at their base values, and the last 30
        // units blend them. For example, a value of 75 gives a fraction of (75 - 60) / 30 = 0.5.
        colorAnimator = ValueAnimator.ofInt(0, 90)
        colorAnimator.duration = 1800
        colorAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                var value = animation.animatedValue as Int
                val fraction: Float = if (value < 60) {
                    0f
                } else {
                    (value - 60).toFloat() / 30
                }
                val blurColor = ArgbEvaluator().evaluate(fraction, colorBase, colorNormal) as Int
                val iconColor = ArgbEvaluator().evaluate(fraction, colorElement, colorOperation) as Int
                val textColor = ArgbEvaluator().evaluate(fraction, colorElement, colorOperation) as Int
                // imageTintList needs API 21, so on older devices the icon keeps its own color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val rv = stickyView!!.findViewById<TintImageView>(FollowingCardR.FollowingId.rv_more_img)
                    rv.imageTintList = ColorStateList.valueOf(iconColor)
                }
                stickyView!!.findViewById<View>(FollowingCardR.FollowingId.rl_animal).setBackgroundColor(blurColor)
                stickyView!!.findViewById<TintTextView>(FollowingCardR.FollowingId.rv_text).setTextColor(textColor)
            }

        })
    }

    /**
     * -1 means the width has not been captured yet.
     */
    private var screenWidth = -1
    fun getScreenWidth(): Int {
        return this.screenWidth
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Captured only once, and only while visible, from the width of the RecyclerView.
        if (this.visible && screenWidth == -1) {
            screenWidth = recyclerView.width

        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (!this.visible) {
            return
        }
        // A position of -1 from the subclass turns the banner off.
        val stickPos = getStickyPosition()
        if (stickPos == -1) {
            return
        }
        // Any exception here, such as a layout manager that is not linear or a null holder, is
        // reported and not rethrown.
        try {
            val lm = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItem = lm.findFirstVisibleItemPosition()
            val holder = recyclerView.findViewHolderForLayoutPosition(firstVisibleItem)
            // The banner shows when the first visible item is past stickPos, or is stickPos itself
            // with its top scrolled at least 2 px above the list.
            if (!isShowing && (firstVisibleItem > stickPos || (firstVisibleItem == stickPos && holder!!.itemView.top <= -2))) {
                if (stickyView == null) {
                    // Inflated with attachToRoot set to false and then added by hand, so it is
                    // added to rootLayout only once.
                    stickyView = LayoutInflater.from(recyclerView.context).inflate(FollowingCardR.FollowingLayout.item_following_brilliant, rootLayout, false)
                    stickyView!!.setOnClickListener { onClick(it) }
                    initStickyAdapter()
                    rootLayout.addView(stickyView)
                }
                if (!isShowing) {
                    isShowing = true
                    // showSticky resets the offset and loads users before the animations run.
                    // resolveColors must come before colorAnimator.start because the update
                    // listener reads those colors.
                    showSticky()
                    slideAnimator.start()
                    resolveColors()
                    colorAnimator.start()
                }
            }
            if (stickyView != null) {
                // Scrolling back above the trigger item hides the banner.
                if (firstVisibleItem < stickPos && isShowing) {
                    hideSticky()
                    //滑动会接着第一次滑动渲染
                }
                // The item nine positions later pushes the banner up. For example, if that item's
                // top is -40, translationY becomes -40. If that item is past the top and has no
                // holder, the banner is set to GONE.
                val stickPosNext = stickPos + 9
                val nextHolder = recyclerView.findViewHolderForLayoutPosition(stickPosNext)
                when {
                    firstVisibleItem >= stickPosNext -> if (nextHolder == null) {
                        stickyView!!.visibility = View.GONE
                    } else if (nextHolder.itemView.top < 0) {
                        if (stickyView!!.visibility == View.GONE) {
                            stickyView!!.visibility = View.VISIBLE
                        }
                        this.stickyView!!.translationY = nextHolder.itemView.top.toFloat()
                    }

                    // While the first visible item is between the trigger item and the one nine
                    // later, the banner stays at offset 0.
                    firstVisibleItem < stickPosNext && firstVisibleItem >= stickPos -> if (stickyView!!.translationY != 0f) {
                        this.stickyView!!.translationY = 0f
                    }
                }
            }
        } catch (ignore: Exception) {
            ErrorReporter2.report(ignore)
        }

    }


    /**
     * isShowing is cleared in every case, but the animations are cancelled and the view set to
     * GONE only if the banner is currently visible.
     */
    fun hideSticky() {
        isShowing = false
        if (this.stickyView != null && this.stickyView!!.visibility == View.VISIBLE) {
            slideAnimator.cancel()
            colorAnimator.cancel()
            this.stickyView!!.visibility = FrameLayout.GONE
        }
    }

    /**
     * Requires stickyView to be inflated and users to be set. The data is loaded only once
     * initStickyAdapter has installed an adapter.
     */
    private fun showSticky() {
        this.stickyView!!.translationY = 0f
        val rv = this.stickyView!!.findViewById<RecyclerView>(FollowingCardR.FollowingId.rv)
        val adapter = rv.adapter
        if (adapter != null) {
            val posterAdapter = adapter as StickyUserAdapter
            posterAdapter.setData(this.users)
        }
    }

    /**
     * Sets up the horizontal avatar list only on the first call. The spacing decoration is added
     * only if the list has no decoration yet.
     */
    private fun initStickyAdapter() {
        if (this.stickyView == null) {
            return
        }
        val rv = this.stickyView!!.findViewById<RecyclerView>(FollowingCardR.FollowingId.rv)
        if (rv.adapter == null) {
            val manager = LinearLayoutManager(rv.context, RecyclerView.HORIZONTAL, false)
            rv.layoutManager = manager
            val adapter = StickyUserAdapter(fragment)
            if (rv.itemDecorationCount == 0) {
                rv.addItemDecoration(SpacingDecoration())
            }
            rv.adapter = adapter
        }
    }

    abstract fun getStickyPosition(): Int

    /**
     * Uses a single delegate for view type 0 that shows avatars 28 dp in size.
     */
    class StickyUserAdapter(fragment: FollowingCardFragment) : AbstractFollowingAdapter<UserProfile>(fragment) {
        override fun onAttachContext(fragment: FollowingCardFragment) {
            addDelegate(0, ActiveUserPicAdapter(fragment.context, DensityUtils2.dp2px(fragment.context, 28f)))
        }
    }

    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Each item gets 3 dp on both sides, so neighbours are 6 dp apart.
            outRect.left = DensityUtils2.dp2px(parent.context, 3f)
            outRect.right = DensityUtils2.dp2px(parent.context, 3f)
        }
    }

    abstract fun onClick(view: View)
}
