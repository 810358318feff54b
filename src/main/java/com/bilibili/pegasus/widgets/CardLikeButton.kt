/*
 * A text view that shows a like count with a liked or not-liked icon on its right and toggles the
 * like state on click. Style attributes supply the two icons, their color resources, the icon size
 * and whether colors go through the theme. setLikeItem binds the data, and updateView redraws the
 * text and icon from it. A click needs a logged-in account, otherwise login opens, and an online
 * network, otherwise a toast shows. It then notifies cardLikeListener, sends the like request and
 * flips the item locally. Callers use cardLikeListener, since setOnClickListener throws.
 */
package com.bilibili.pegasus.widgets

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.Dimension
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.View
import app.player.AppResources4
import app.player.CountFormatter3
import app.player.NetworkMonitor
import app.player.ThemeUtils
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.lib.account.BiliAccount
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.PegasusRequests
import com.bilibili.pegasus.api.modelv2.LikeButtonItem
import com.bilibili.pegasus.router.PegasusRouter

class CardLikeButton : TintTextView {
    /**
     * Null until setLikeItem is called. While it is null, updateView does nothing and
     * updateLikeIcon falls back to the not-liked icon.
     */
    private var likeItem: LikeButtonItem? = null
    var cardLikeListener: CardLikeListener? = null

    @DrawableRes
    private var likeTrueIcon = 0

    @DrawableRes
    private var likeFalseIcon = 0

    @ColorRes
    private var likeTrueColor = 0

    @ColorRes
    private var likeFalseColor = 0

    /**
     * Pixel width and height given to each icon's bounds. It is 0 when the attribute is absent,
     * which leaves the icon with empty bounds.
     */
    @Dimension
    private var iconSize = 0
    /**
     * When true, a tint color is first mapped through ThemeUtils.getThemeColor before it is
     * applied.
     */
    private var isWithTheme = true

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, AppResources4.style.PegasusCardLikeButton_Large)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val ta = context.obtainStyledAttributes(attrs, AppResources4.styleable.CardLikeButton)
        readAttributes(ta)
        ta.recycle()
        this.setLikeDrawable(null)
        // Registers through super because this class's own setOnClickListener throws.
        super.setOnClickListener(View.OnClickListener { handleClick(this) })
    }

    override fun setOnClickListener(l: OnClickListener?) {
        throw IllegalAccessException("Should not call setOnClickListener in CardLikeButton, set cardLikeListener instead")
    }

    private fun handleClick(button: CardLikeButton) {
        button.performLikeToggle()
    }

    private fun performLikeToggle() {
        val acc = BiliAccount.getInstance(getContext())
        if (!acc.isLoggedIn) {
            PegasusRouter.openLogin(getContext())
            return
        }
        val monitor = NetworkMonitor.getInstance()
        // Only an explicit true counts as online.
        if (monitor.isOnlineNetwork == true) {
            val item = likeItem
            if (item != null) {
                val listener = cardLikeListener
                // The listener gets the state before the toggle. For example, an unliked item
                // reports false and then becomes liked.
                listener?.onLikeChanged(item.isLiked)
                val aid = item.aid
                // The request carries the pre-toggle isLiked and is skipped for a null or empty
                // aid. The local toggle and redraw still happen.
                if (aid != null && !aid.isEmpty()) {
                    PegasusRequests.likeVideo3(aid, item.isLiked)
                }
                item.toggleLike()
                this.updateView()
            }
        } else {
            ToastHelper.showToastShort(getContext(), AppResources4.string.promo_network_not_connected)
        }
    }

    private fun readAttributes(ta: TypedArray) {
        likeTrueIcon = ta.getResourceId(AppResources4.styleable.CardLikeButton_likeTrueIcon, 0)
        likeFalseIcon = ta.getResourceId(AppResources4.styleable.CardLikeButton_likeFalseIcon, 0)
        // The color defaults are the current field values, 0, so a missing color attribute makes
        // resolveIcon load the icon untinted.
        likeTrueColor = ta.getResourceId(AppResources4.styleable.CardLikeButton_likeTrueColor, likeTrueColor)
        likeFalseColor = ta.getResourceId(AppResources4.styleable.CardLikeButton_likeFalseColor, likeFalseColor)
        iconSize = ta.getDimensionPixelSize(AppResources4.styleable.CardLikeButton_iconSize, 0)
        isWithTheme = ta.getBoolean(AppResources4.styleable.CardLikeButton_themeColor, isWithTheme)
    }

    /**
     * Re-resolves the icon after each tint pass so that theme-dependent colors are refreshed.
     */
    override fun tint() {
        super.tint()
        this.updateLikeIcon()
    }

    fun setLikeItem(likeItem: LikeButtonItem?) {
        this.likeItem = likeItem
        this.updateView()
    }

    fun updateView() {
        val item = likeItem
        if (item != null) {
            val countText =
                if (item.showCount && item.count >= 0) CountFormatter3.formatCount(item.count, "0") else null
            this.setText(countText)
            this.updateLikeIcon()
        }
    }

    private fun resolveIcon(@DrawableRes icon: Int, @ColorRes color: Int): Drawable? {
        var drawable: Drawable? = null
        // An icon id of 0, or a resource that is not found, gives null, which removes the
        // drawable. A nonzero color goes through tintIcon, and color 0 loads the drawable as it
        // is.
        if (icon != 0) {
            try {
                if (color != 0) {
                    drawable = tintIcon(getContext(), icon, getContext().getResources().getColor(color))
                } else {
                    drawable = getContext().getResources().getDrawable(icon)
                }
            } catch (ex: Resources.NotFoundException) {
            }
        }
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set here.
            drawable.setBounds(0, 0, iconSize, iconSize)
        }
        return drawable
    }

    private fun tintIcon(context: Context, @DrawableRes res: Int, @ColorInt color: Int): Drawable? {
        val finalColor = if (isWithTheme) ThemeUtils.getThemeColor(context, color) else color
        return ThemeUtils.tintDrawableWithColor(context, res, finalColor)
    }

    private fun updateLikeIcon() {
        val item = likeItem
        if (item != null && item.isLiked) {
            this.setLikeDrawable(this.resolveIcon(likeTrueIcon, likeTrueColor))
        } else {
            this.setLikeDrawable(this.resolveIcon(likeFalseIcon, likeFalseColor))
        }
    }

    private fun setLikeDrawable(likeDrawable: Drawable?) {
        this.setCompoundDrawables(null, null, likeDrawable, null)
    }
}
