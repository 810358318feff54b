/*
 * Binds a large cover feed card. Each bindData call first resets the description and badge, then
 * fills the title, cover texts, tags, avatar and follow state. After that it picks the cover's
 * corner rounding from which top and bottom views ended up visible. The rounding goes through the
 * shared cornerRadii field: setTopRounded and setBottomRounded rewrite its entries on every bind,
 * and applyCoverRounding then pushes them to the cover image. So the visibility steps must finish
 * before the rounding calls. Clicks go to actionHelper, and refresh chooses between toggling the
 * list player, opening a player and showing a danmaku overlay in playerContainer.
 */
package com.bilibili.pegasus.card

import app.player.AppResources4
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.player.DanmakuOverlayManager
import app.player.IdGenerator
import app.player.ListPlayerManager
import app.player.dpToPx
import app.player.setClickCallback
import app.player.setTextOrHide
import app.player.setTextWithIcon
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.magicasakura.widgets.TintView
import com.bilibili.pegasus.api.modelv2.LargeCoverV2Item
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardContainer
import com.bilibili.pegasus.card.base.CardTypes
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.widgets.BadgeWidgets
import com.bilibili.relation.widget.FollowButton
import com.facebook.drawee.generic.RoundingParams
import com.bilibili.ad.adview.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.VectorTextView

/**
 * View references are looked up once per inflated item view. The two nullable fields tolerate a
 * layout without that id, while a missing id for any non-null field fails at construction.
 */
class LargeCoverV2Holder(itemView: View) : BaseCardHolder<LargeCoverV2Item>(itemView),
    CardContainer {

    private val avatarView: StaticImageView = itemView.findViewById(AppResources4.IdRes2.avatar)
    private val authorView: TintTextView = itemView.findViewById(AppResources4.IdRes2.author)
    private val followingTextView: TintTextView? = itemView.findViewById(AppResources4.IdRes2.ic_following)
    private val followButton: FollowButton = itemView.findViewById(AppResources4.IdRes2.follow)
    private val coverView: StaticImageView = itemView.findViewById(AppResources4.IdRes2.cover)
    private val titleView: TintTextView = itemView.findViewById(AppResources4.IdRes2.title)
    private val coverLeftText1View: VectorTextView = itemView.findViewById(AppResources4.IdRes2.cover_left_text_1)
    private val coverLeftText2View: VectorTextView = itemView.findViewById(AppResources4.IdRes2.cover_left_text_2)
    private val descView: TagTintTextView = itemView.findViewById(AppResources4.IdRes2.desc)
    private val badgeView: TagView = itemView.findViewById(AppResources4.IdRes2.badge)
    private val moreAnchor: FixedPopupAnchor = itemView.findViewById(AppResources4.IdRes2.more)
    private val togglePlayerView: ImageView = itemView.findViewById(AppResources4.IdRes2.toggle_player)
    /**
     * Located by its view tag. Its id is not fixed, because bindData assigns a new one on every
     * bind.
     */
    private val playerContainer: FrameLayout = itemView.findViewWithTag("list_player_container")
    
    private val layoutLargeV2: LinearLayout = itemView.findViewById(AppResources4.IdRes2.layout_largev2)
    private val titleTintView: TintView? = itemView.findViewById(AppResources4.IdRes2.tintView_show_title)
    private val bottomTitleView: View = itemView.findViewById(AppResources4.IdRes2.view_show_bottom_title) // The bottom View with id view_show_bottom_title

    /**
     * Corner radii in px, in the order passed to RoundingParams.fromCornersRadii. Indices 0 and 1
     * belong to setTopRounded, and 2 and 3 to setBottomRounded. The array outlives each bind, so
     * all four must be rewritten before applyCoverRounding, which the show_top and show_bottom
     * branches in bindData always do.
     */
    private var cornerRadii = FloatArray(4) { 0f }

    init {
        // Handlers read data and actionHelper at click time, not at construction, so they act on
        // whatever item is bound then. Nothing happens while actionHelper is null.
        itemView.setOnClickListener { actionHelper?.handleCardClick(this) }
        itemView.setOnLongClickListener {
            actionHelper?.run { showThreePointMenu(this@LargeCoverV2Holder,
                moreAnchor, true) }
            // Returning true consumes the long press, so no plain click follows it.
            true
        }
        moreAnchor.setOnClickListener { actionHelper
            ?.showThreePointMenu(this, moreAnchor) }
        // Cover taps open the player with both flags false, while refresh opens it with both flags
        // true for playable items.
        coverView.setOnClickListener {  actionHelper?.openPlayer(this, false, false) }

        val authorClickListener = View.OnClickListener { actionHelper?.bindAvatar(it.context, data)
        }
        avatarView.setOnClickListener(authorClickListener)
        authorView.setOnClickListener(authorClickListener)
    }

    override fun bindData() {
        // A new id from IdGenerator is set on every bind, so a recycled holder does not keep the
        // container id it had for its previous item.
        playerContainer.id = IdGenerator.nextId()

        // Reset first. Type 2 and 32 cards skip bindTags, so without this a recycled view would
        // still show the previous item's description and badge.
        hideDescAndBadge()

        val item = data
        // Only live items of type 2 or 32 get the badge drawn into the title. Other types show the
        // badge through badgeView in bindTags.
        if (CardTypes.isTypeTwoOrThirtyTwo(item.createType) && item.isLive()) {
            BadgeWidgets.setTitleWithBadge(itemView.context, titleView, item.title, item.badge)
        } else {
            titleView.text = item.title
        }

        coverLeftText1View.setTextWithIcon(item.coverLeftText1, item.coverLeftIcon1, AppResources4.StringIds.index_card_text_video_meta)
        coverLeftText2View.setTextWithIcon(item.coverLeftText2, item.coverLeftIcon2, AppResources4.StringIds.index_card_text_video_meta)
        // These three calls must run before the rounding branches below, because
        // hasTopVisibleContent and hasBottomVisibleContent read the visibility they leave.
        bindTags()
        bindAvatar()
        bindMoreButton(moreAnchor)

        // Only canPlay 1 shows the play toggle; 0, 2 or any other value hides it.
        when (item.canPlay) {
            0 -> togglePlayerView.visibility = View.GONE
            1 -> togglePlayerView.visibility = View.VISIBLE
            else -> togglePlayerView.visibility = View.GONE
        }
        // Only 0 hides the top row. Any other value, such as 1 or 5, keeps the visibility
        // bindAvatar set and rounds the top from it.
        when (item.show_top) {
            0 -> hideTopInfo()
            1 -> updateTopCorners()
            else -> updateTopCorners()
        }
        // Likewise only 0 hides the bottom layout, which gives the bottom corners the full radius.
        // Any other value shows it.
        when (item.show_bottom) {
            0 -> hideLayout()
            1 -> showLayout()
            else -> showLayout()
        }
        // Runs after both branches so the radii they wrote reach the cover before the image is
        // loaded.
        applyCoverRounding()
        ImageLoader.getInstance().displayImage(data.cover, coverView)
    }

    private fun bindAvatar() {
        val item = data

        // Type 2 and 32 cards never show the author row. Other types always show the avatar and
        // show the author name through setTextOrHide.
        if (!CardTypes.isTypeTwoOrThirtyTwo(item.createType)) {
            ImageLoader.getInstance().displayImage(item.avatar?.cover, avatarView)
            avatarView.visibility = View.VISIBLE  // Make sure to show avatar for non-type 2 or 32 cards
            authorView.setTextOrHide(item.avatar?.text)

            // Handling followButton and followingTextView based on selected state
            when (item.coverRightButton?.selected) {
                // selected 1 shows the following label and hides the button.
                1 -> {
                    followingTextView?.visibility = View.VISIBLE
                    followButton.visibility = View.GONE
                }
                0 -> {
                    followingTextView?.visibility = View.GONE
                    // The callback copies the new state into descButton.selected when descButton
                    // exists, and upId defaults to 0 when args is missing. If actionHelper is null
                    // nothing is bound, yet the button is still made visible below.
                    actionHelper?.run {
                        bindFollowButton(
                            followButton,
                            data,
                            item.args?.upId ?: 0L,
                            item.coverRightButton,
                            fragment
                        )
                        { if (data.descButton != null) data.descButton!!.selected = it }
                    }
                    followButton.visibility = View.VISIBLE
                    // Always passes false here, because this branch only runs when selected is 0.
                    followButton.updateState(item.coverRightButton?.selected == 1)
                }
                else -> {
                    // A null coverRightButton or any other selected value hides both follow views.
                    followingTextView?.visibility = View.GONE
                    followButton.visibility = View.GONE
                }
            }
        } else {
            // If createType is type 2 or 32, hide avatar, author, followingTextView, and followButton
            avatarView.visibility = View.GONE
            authorView.visibility = View.GONE
            followingTextView?.visibility = View.GONE
            followButton.visibility = View.GONE
        }
    }

    private fun bindTags() {
        val item = data

        // 仅在type !== 2 or type!= 32的时候绑定tag
        if (!CardTypes.isTypeTwoOrThirtyTwo(item.createType)) {
            badgeView.createTagParams().setText(item.badge).display(true)
            // A reason with non-blank text takes precedence: the description becomes a tag span
            // with the reason text in front and desc as its content. Otherwise descButton's text
            // replaces desc whenever descButton exists.
            val rcmdReason = item.rcmdReason
            if (rcmdReason != null && !rcmdReason.text.isNullOrBlank()) {
                descView.createTagSpan()
                    .setText(rcmdReason.text)
                    .setContentText(item.desc)
                    .setTextFillColor(rcmdReason.textColor)
                    .setBackgroundFillColor(rcmdReason.bgColor)
                    .setBorderFillColor(rcmdReason.borderColor)
                    .setTextTintColor(rcmdReason.textColorNight)
                    .setBackgroundTintColor(rcmdReason.bgColorNight)
                    .setBorderTintColor(rcmdReason.borderColorNight)
                    .setStrokeWidth(rcmdReason.bgStyle)
                    .display(true)
            } else {
                if (item.descButton == null) {
                    descView.setTextOrHide(item.desc)
                } else {
                    descView.setTextOrHide(item.descButton?.text)
                }
            }
            // The flag passed is true only when descButton has a non-blank uri. A null descButton
            // or a blank uri gives false.
            descView.setClickCallback(!item.descButton?.uri.isNullOrBlank()) { actionHelper?.bindDescButton(it.context, data) }
        }
    }

    private fun hideDescAndBadge() {
        descView.visibility = View.GONE
        badgeView.visibility = View.GONE
    }

    override fun refresh() {
        val item = data

        // The first matching case wins. If the list player already plays in this container, the
        // tap toggles play; else a card with canPlay 1 opens the player; else a card with
        // playerArgs shows the danmaku overlay unless one is already attached. Without playerArgs
        // nothing happens.
        if (ListPlayerManager.getInstance().isSameContainer(playerContainer)) {
            ListPlayerManager.getInstance().togglePlay()
            return
        }

        if (item.canPlay == 1) {
            actionHelper?.openPlayer(this@LargeCoverV2Holder, true, true)
            return
        }

        item.playerArgs?.let {
            if (DanmakuOverlayManager.isAttached(playerContainer)) {
                return
            }
            val aid = it.aid
            // The list player is stopped before the overlay for this aid loads into the container.
            ListPlayerManager.getInstance().stop()
            DanmakuOverlayManager.loadAndShow(aid, playerContainer)
        }
    }

    override fun getContainer(): ViewGroup {
        return playerContainer
    }

    /**
     * Used when show_top is 0. Once the top row is hidden, the rounding depends only on
     * isLargeCoverType.
     */
    fun hideTopInfo() {
        avatarView.visibility = View.GONE
        authorView.visibility = View.GONE
        followingTextView?.visibility = View.GONE
        followButton.visibility = View.GONE
        setTopRounded(isLargeCoverType()) // 根据类型设置顶部圆角
    }


    /**
     * Used when show_bottom is 0. Passing false gives both bottom radii the full ROUND_RADIUS.
     */
    fun hideLayout() {
        layoutLargeV2.visibility = View.GONE
        setBottomRounded(false)
    }


    /**
     * Must run after bindAvatar, because hasTopVisibleContent reads the visibility it set.
     */
    fun updateTopCorners() {
        // 判断顶部是否有可见内容
        val hasContent = hasTopVisibleContent()

        setTopRounded(isLargeCoverType() || hasContent)
    }


    /**
     * Reads the visibility left by bindTags and bindMoreButton, so it must run after both.
     */
    fun showLayout() {
        layoutLargeV2.visibility = View.VISIBLE
        // 根据是否有可见内容决定是否圆角
        setBottomRounded(hasBottomVisibleContent())
    }


    /**
     * A null followingTextView compares as not visible.
     */
    fun hasTopVisibleContent(): Boolean {
        // 根据可见性检查是否有顶部内容可见
        return avatarView.visibility == View.VISIBLE ||
                authorView.visibility == View.VISIBLE ||
                followingTextView?.visibility == View.VISIBLE ||
                followButton.visibility == View.VISIBLE
    }

    fun hasBottomVisibleContent(): Boolean {
        // 检查底部是否有可见的内容
        return descView.visibility == View.VISIBLE ||
                badgeView.visibility == View.VISIBLE ||
                moreAnchor.visibility == View.VISIBLE
    }

    /**
     * Builds fresh rounding params from the array on each call, so a change to cornerRadii shows
     * only after this runs.
     */
    fun applyCoverRounding() {
        val roundingParams = RoundingParams.fromCornersRadii(
            cornerRadii[0], cornerRadii[1], cornerRadii[2], cornerRadii[3])
        coverView.hierarchy.setRoundingParams(roundingParams)
    }


    /**
     * true writes 0 to both top radii and selects titleTintView. false writes ROUND_RADIUS,
     * converted through dpToPx on each call, and deselects it.
     */
    fun setTopRounded(isRounded: Boolean) {
        if (isRounded) {
            cornerRadii[0] = 0f
            cornerRadii[1] = 0f
            titleTintView?.isSelected = true  // 使用安全调用避免null异常
        } else {
            val radius = dpToPx(ROUND_RADIUS).toFloat()
            cornerRadii[0] = radius
            cornerRadii[1] = radius
            titleTintView?.isSelected = false // 使用安全调用避免null异常
        }
    }


    /**
     * Same pattern for indices 2 and 3, toggling bottomTitleView's selected state.
     */
    fun setBottomRounded(isRounded: Boolean) {
        if (isRounded) {
            cornerRadii[2] = 0f  // 设置左下角没有圆角
            cornerRadii[3] = 0f  // 设置右下角没有圆角
            bottomTitleView.isSelected = true
        } else {
            val radius = dpToPx(ROUND_RADIUS).toFloat()
            cornerRadii[2] = radius  // 设置左下角有圆角
            cornerRadii[3] = radius  // 设置右下角有圆角
            bottomTitleView.isSelected = false
        }
    }

    /**
     * Compares this holder's viewType with the value the V2 creator reports. When they match, the
     * top takes the true branch of setTopRounded whatever is visible.
     */
    fun isLargeCoverType(): Boolean {
        // 根据类型ID判断是否为大封面类型
        return viewType == CardTypes2.largeCoverV2Creator()
    }

    companion object {
        /**
         * Given in dp. dpToPx converts it every time a radius is set.
         */
        private const val ROUND_RADIUS = 4f
    }

}
