/*
 * Builds a toolbar menu button from an inflated layout holding a text view, an image view and a
 * badge, all hidden at first. showText and showImage each hide the other, so at most one of the
 * two shows at a time. setBadge switches the badge among hidden, a fixed-size red dot and a red
 * rounded box that wraps its text. Each badge mode sets its own background, size, margins and
 * padding, so switching modes leaves nothing over from the previous one. Every child lookup goes
 * through findCachedView, which keeps found views in a map created on first use.
 */
package com.norraria.norraria.liveweb.widget

import android.content.Context
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView
import app.player.LiveWebResources

class LiveToolBarMenuButton : FrameLayout {
    /**
     * Declared above init, so its null initializer runs first and the lookups made during init
     * stay in the cache.
     */
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    init {
        inflate(
            context,
            LiveWebResources.Layout2.live_hybrid_tool_bar_menu_button,
            this
        )
        // Nothing is shown until showText, showImage or setBadge is called.
        hideAllViews()
    }

    private fun hideAllViews() {
        (findCachedView(LiveWebResources.Id.menu_text) as TintTextView).visibility =
            GONE
        (findCachedView(LiveWebResources.Id.menu_image) as TintImageView).visibility =
            GONE
        (findCachedView(LiveWebResources.Id.menu_badge) as TextView).visibility =
            GONE
    }

    fun showText(menuText: String, @ColorInt textColor: Int) {
        (findCachedView(LiveWebResources.Id.menu_image) as TintImageView).visibility =
            GONE
        findCachedView(LiveWebResources.Id.menu_text).apply {
            (this as TintTextView).visibility = VISIBLE
            this.text = menuText
            this.setTextColor(textColor)
        }
    }

    fun showImage(
        @DrawableRes imgSrcId: Int,
        @ColorInt tintColor: Int
    ) {
        (findCachedView(LiveWebResources.Id.menu_text) as TintTextView).visibility =
            GONE
        (
            findCachedView(LiveWebResources.Id.menu_image).apply {
                (this as TintImageView).visibility = VISIBLE
                this.setImageResource(imgSrcId)
                // The filter tints the whole image with the single given color.
                this.setColorFilter(tintColor)
            }
            ) as TintImageView
    }

    /**
     * Values other than 1, 2 and 3 leave the badge as it is, and content is only read for type 3.
     */
    fun setBadge(badgeType: Int, content: String = "") {
        // 1: no badge, 2: dot badge, 3: badge with text
        when (badgeType) {
            1 -> hideBadge()
            2 -> showDotBadge()
            3 -> showCountBadge(content)
        }
    }

    private fun showDotBadge() {
        (findCachedView(LiveWebResources.Id.menu_badge) as TextView).visibility =
            VISIBLE
        (findCachedView(LiveWebResources.Id.menu_badge) as TextView).text =
            ""
        (findCachedView(LiveWebResources.Id.menu_badge) as TextView).setBackgroundResource(
            LiveWebResources.Drawable2.ic_live_hybrid_shape_circle_red
        )
        // Clearing the text leaves only the circle background visible as a dot; padding is zeroed
        // after the layout so the count badge's padding does not carry over.
        applyDotBadgeLayout()
        (findCachedView(LiveWebResources.Id.menu_badge) as TextView).setPadding(0, 0, 0, 0)
    }

    private fun applyDotBadgeLayout() {
        val size =
            resources.getDimensionPixelSize(LiveWebResources.Dimen.live_hybrid_size_6dp)
        val marginTop =
            resources.getDimensionPixelSize(LiveWebResources.Dimen.live_hybrid_size_10dp)
        // Width, height and right margin share one dimension, so the dot is square and sits that
        // same distance from the right edge.
        setBadgeLayout(size, size, marginTop, size)
    }

    private fun setBadgeLayout(width: Int, height: Int, marginTop: Int, marginRight: Int) {
        (findCachedView(LiveWebResources.Id.menu_badge) as TextView).let {
            // With no layout params yet nothing is changed, and the margins are only set when the
            // params support margins.
            val layoutParams = it.layoutParams ?: return@let
            layoutParams.width = width
            layoutParams.height = height
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.topMargin = marginTop
                layoutParams.rightMargin = marginRight
            }
        }
    }

    private fun showCountBadge(content: String?) {
        (findCachedView(LiveWebResources.Id.menu_badge) as TextView).visibility =
            VISIBLE
        (findCachedView(LiveWebResources.Id.menu_badge) as TextView).text =
            content
        (findCachedView(LiveWebResources.Id.menu_badge) as TextView).setBackgroundResource(
            LiveWebResources.Drawable2.ic_live_hybrid_shape_rectangle_red_radius_6
        )
        // Wrap-content sizing lets the rounded box grow with its text, while the padding below
        // keeps the text off the rounded ends and adds 1 px at the bottom.
        applyCountBadgeLayout()
        val horPadding =
            resources.getDimensionPixelSize(LiveWebResources.Dimen.live_hybrid_size_4dp)
        (findCachedView(LiveWebResources.Id.menu_badge) as TextView).setPadding(
            horPadding,
            0,
            horPadding,
            1
        )
    }

    private fun applyCountBadgeLayout() {
        val marginTop =
            resources.getDimensionPixelSize(LiveWebResources.Dimen.live_hybrid_size_5dp)
        val marginRight =
            resources.getDimensionPixelSize(LiveWebResources.Dimen.live_hybrid_size_6dp)
        setBadgeLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            marginTop,
            marginRight
        )
    }

    private fun hideBadge() {
        (findCachedView(LiveWebResources.Id.menu_badge) as TextView).visibility =
            GONE
    }

    /**
     * The map is created on the first call, so every lookup, including those made from init, goes
     * through it.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A missing id is stored as null and looked up again on each call; the callers cast the
        // result, so a missing view makes them throw.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object
}
