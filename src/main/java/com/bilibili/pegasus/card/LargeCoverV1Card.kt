/*
 * Implements a large-cover list card: the companion inflates the layout into a view holder, whose
 * init block wires click, long-click, more, like and recommend-bar listeners to actionHelper once,
 * while bindData copies the current item onto the views on every bind. Optional description
 * buttons live in ViewStubs that are inflated on first need and kept in nullable fields, so later
 * binds only switch their visibility. The holder also serves as a player container: refresh
 * chooses between resuming the shared list player, opening a new one, or showing a danmaku overlay
 * in mVideoContainer. The StateCallback hooks hide the left live tag and then restore it.
 */
package com.bilibili.pegasus.card

import android.support.constraint.Placeholder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import app.player.AppResources4.ColorIds
import app.player.AppResources4.DrawableIds
import app.player.AppResources4.IdRes2
import app.player.AppResources4.LayoutIds
import app.player.AppResources4.StringRes
import app.player.CoverImageLoader
import app.player.DanmakuOverlayManager
import app.player.IdGenerator
import app.player.ListPlayerManager
import app.player.StateCallback
import app.player.bindLikeButton
import app.player.buildResUri
import app.player.findView
import app.player.getItemString
import app.player.loadAvatar
import app.player.parseColorOrZero
import app.player.setAvatarWithOffice
import app.player.setClickCallback
import app.player.setTextOrHide
import com.bilibili.app.comm.channelsubscriber.widgets.ChannelSubscribeButton
import com.bilibili.app.comm.list.widget.image.TMCoverImageView
import com.bilibili.app.comm.list.widget.tag.GifTagView
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.bilibililive.uibase.widget.LiveCardCorner
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.LargeCoverV1Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardContainer
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.components.RecommendBar
import com.bilibili.pegasus.widgets.CardLikeButton
import com.bilibili.pegasus.widgets.CardLikeListener
import com.bilibili.relation.widget.FollowButton
import com.bilibili.ad.adview.widget.FixedPopupAnchor

class LargeCoverV1Card :
    BaseCard<LargeCoverV1Card.LargeCoverV1ViewHolder, LargeCoverV1Item>() {

    /**
     * A getter, so CardTypes2.largeCoverV1() is called on every read instead of being stored.
     */
    override val viewType: Int get() {
        return CardTypes2.largeCoverV1()
    }

    /**
     * A single holder is reused for many items, so item is read at click time inside each listener
     * instead of being captured during init.
     */
    class LargeCoverV1ViewHolder(itemView: View) : BaseCardHolder<LargeCoverV1Item>(itemView),
        StateCallback, CardContainer {

        // Desc buttons are inflated from their stubs only when first needed
        private val followStub: ViewStub? = itemView.findViewById(IdRes2.stub_btn_follow)
        /**
         * Each stub field is fixed at construction, and its matching view field stays null until
         * bindButtons inflates that stub.
         */
        private var followButton: FollowButton? = null
        private val channelTagStub: ViewStub? = itemView.findViewById(IdRes2.stub_channel_tag)
        private var descTag: TintTextView? = null
        private val subscribeStub: ViewStub? = itemView.findViewById(IdRes2.stub_channel_subscribe)
        private var subscribeButton: ChannelSubscribeButton? = null
        private val normalButtonStub: ViewStub? = itemView.findViewById(IdRes2.stub_normal_button)
        private var normalButton: TintTextView? = null

        /**
         * bindData points this placeholder at either coverGifBadge or coverBadge, so only one of
         * the two badges fills the slot for a given item.
         */
        private val badgeHolder: Placeholder = findView(IdRes2.badge_holder)
        private val coverImage: TMCoverImageView = findView(IdRes2.cover_image)
        private val coverBadge: TagView = findView(IdRes2.cover_badge)
        private val coverGifBadge: GifTagView = findView(IdRes2.cover_gif_badge)
        private val coverBadge2: TagView = findView(IdRes2.cover_badge_2)
        private val coverInfo1: TintTextView = findView(IdRes2.cover_info1)
        private val coverInfo2: TintTextView = findView(IdRes2.cover_info2)
        private val coverInfo3: TintTextView = findView(IdRes2.cover_info3)
        private val coverRightText: TintTextView = findView(IdRes2.cover_right_text)
        private val coverLeftLiveTag: LiveCardCorner =
            findView(IdRes2.cover_left_live_tag)


        private val descAvatar: StaticImageView = findView(IdRes2.desc_avatar)
        private val descOfficial: ImageView = findView(IdRes2.desc_official)
        private val descTitle: TagTintTextView = findView(IdRes2.desc_title)
        private val descSubtitle: TagTintTextView = findView(IdRes2.desc_subtitle)

        private val recommendBar: RecommendBar = findView(IdRes2.recommend_bar)
        private val likeButton: CardLikeButton = findView(IdRes2.like_button)
        private val moreButton: FixedPopupAnchor = findView(IdRes2.more)
        /**
         * Looked up by tag instead of by id; getContainer returns it and refresh hands it to
         * ListPlayerManager and DanmakuOverlayManager.
         */
        private val mVideoContainer =
            itemView.findViewWithTag<FrameLayout>("list_player_container")

        init {
            // actionHelper is nullable, so a click that arrives while it is unset does nothing.
            itemView.setOnClickListener { actionHelper?.handleCardClick(this) }
            // Returning true consumes the long press, so no ordinary click fires after the menu
            // opens.
            itemView.setOnLongClickListener {
                actionHelper?.showThreePointMenu(
                    this,
                    moreButton,
                    true
                ); true
            }
            moreButton.setOnClickListener {
                actionHelper?.showThreePointMenu(
                    this,
                    moreButton
                )
            }
            // Set once, yet it reports whichever item is bound when the like state changes.
            likeButton.cardLikeListener = object : CardLikeListener {
                override fun onLikeChanged(like: Boolean) {
                    actionHelper?.reportLikeButton(item);
                    return
                }
            }

            // Reads rcmdReasonV2 at click time; bindData shows the bar only when that reason has
            // non-blank text.
            recommendBar.setOnClickListener {
                actionHelper?.jumpWithUriDefaults(
                    itemView.context,
                    item.rcmdReasonV2?.event,
                    item.rcmdReasonV2?.eventV2,
                    item.rcmdReasonV2?.uri,
                    item
                )
            }
        }

        /**
         * Each branch sets both the shown and the hidden state, so a reused holder never keeps
         * views or badges from the previous item.
         */
        override fun bindData() {
            // Gives the container a generated id only the first time, so its id stays the same
            // across later binds.
            if (mVideoContainer.id == View.NO_ID) {
                mVideoContainer.id = IdGenerator.nextId()
            }
            CoverImageLoader.setCoverImage(coverImage, item.coverGif, item.cover)

            // A non-blank right badge text selects the gif badge with the live icon; otherwise the
            // plain badge shows item.coverBadge. The unused badge is set to GONE.
            if (!item.rightCoverBadge?.text.isNullOrBlank()) {
                badgeHolder.setContentId(coverGifBadge.id)
                coverBadge.visibility = View.GONE
                coverGifBadge.newBuilder()
                    .setText(item.rightCoverBadge?.text)
                    .setOriginBackgroundRes(ColorIds.pegasus_cover_badge_pink)
                    .setGifImage(
                        itemView.context.buildResUri(DrawableIds.pegasus_card_badge_live_icon),
                        true
                    )
                    .apply()
            } else {
                badgeHolder.setContentId(coverBadge.id)
                coverGifBadge.visibility = View.GONE
                coverBadge.createTagParams()
                    .setText(item.coverBadge)
                    .setBackgroundRes(ColorIds.pegasus_cover_badge_pink)
                    .display(true)
            }
            // The second badge is bound on every pass, independent of which first badge was
            // chosen.
            coverBadge2.createTagParams().setText(item.coverBadge2).display(true)

            coverInfo1.setTextOrHide(item.coverLeftText1)
            coverInfo2.setTextOrHide(item.coverLeftText2)
            coverInfo3.setTextOrHide(item.coverLeftText3)

            coverRightText.setTextOrHide(item.coverRightText)
            likeButton.bindLikeButton(item)

            // This max-lines value is set before the title text, so it applies to both the tagged
            // and the plain title.
            descTitle.maxLines = if (item.isTitleSingleLine) 1 else 2
            val topReason = item.topRcmdReason
            if (topReason != null && !topReason.text.isNullOrBlank()) {
                // A single-line title only keeps a short reason tag
                val maxRcmdReasonLength = if (item.isTitleSingleLine) 4 else Int.MAX_VALUE
                // For example, with a single-line title a reason of 6 characters exceeds 4 and
                // becomes "", while a 4-character reason is kept. Two-line titles keep a reason of
                // any length.
                val rcmdReason =
                    if ((topReason.text?.length ?: 0) > maxRcmdReasonLength) "" else topReason.text
                // The reason colours come from topReason, and its bgStyle is passed as the stroke
                // width.
                descTitle.createTagSpan()
                    .setPendingText(item.title)
                    .setText(rcmdReason)
                    .setTextFillColor(topReason.textColor)
                    .setBackgroundFillColor(topReason.bgColor)
                    .setBorderFillColor(topReason.borderColor)
                    .setStrokeWidth(topReason.bgStyle)
                    .display(true)
            } else {
                descTitle.setTextOrHide(item.title)
            }

            val bottomReason = item.bottomRcmdReason
            // Works like the top reason, but the subtitle has no length limit on the reason text.
            if (bottomReason != null && !bottomReason.text.isNullOrBlank()) {
                descSubtitle.createTagSpan()
                    .setPendingText(item.desc)
                    .setText(bottomReason.text)
                    .setTextFillColor(bottomReason.textColor)
                    .setBackgroundFillColor(bottomReason.bgColor)
                    .setBorderFillColor(bottomReason.borderColor)
                    .setStrokeWidth(bottomReason.bgStyle)
                    .display(true)
            } else {
                descSubtitle.setTextOrHide(item.desc)
            }

            val rcmdReasonV2 = item.rcmdReasonV2
            // Colours are parsed with parseColorOrZero. The bar is set visible only after it has
            // been styled and filled.
            if (rcmdReasonV2 != null && !rcmdReasonV2.text.isNullOrBlank()) {
                recommendBar.run {
                    setStyle(
                        rcmdReasonV2.bgColor.parseColorOrZero(),
                        rcmdReasonV2.borderColor.parseColorOrZero(),
                        rcmdReasonV2.bgStyle,
                        rcmdReasonV2.rightIconType
                    )
                    setLeftIcon(rcmdReasonV2.iconUrl)
                    setRecommendReason(rcmdReasonV2.text)
                    setRecommendReasonColor(rcmdReasonV2.textColor.parseColorOrZero())
                    visibility = View.VISIBLE
                }
            } else {
                recommendBar.visibility = View.GONE
            }

            // Passes the stub fields, which become parentless after their first inflate.
            bindButtons(channelTagStub, subscribeStub, followStub, normalButtonStub)

            descAvatar.loadAvatar(item.avatar?.cover, item.avatar?.type)
            descAvatar.setAvatarWithOffice(descOfficial, item.avatar?.cover, item.officialIcon, item.cardGotoType)
            // The avatar only gets a click callback when the avatar uri is non-blank.
            descAvatar.setClickCallback(item.avatar?.uri.isNullOrBlank().not()) {
                actionHelper?.bindAvatar(
                    it.context,
                    item
                )
            }

            // Runs after the rest of the binding; onSwitch calls it again later to restore the
            // tag.
            bindLeftLiveTag()

            bindMoreButton(moreButton)
        }

        /**
         * Shows the live corner only when a left badge exists and passes isValidLiveTag; in every
         * other case it is hidden.
         */
        private fun bindLeftLiveTag() {
            val leftBadge = item.coverLeftBadge
            if (leftBadge != null && leftBadge.isValidLiveTag()) {
                coverLeftLiveTag.visibility = View.VISIBLE
                coverLeftLiveTag.bind(leftBadge.text, leftBadge.iconBgUrl, null)
            } else {
                coverLeftLiveTag.visibility = View.GONE
            }
        }

        /**
         * Hides all four optional buttons first, then shows at most the one that item.descButton
         * selects. Type 1 shows the channel tag, and type 2 picks a button by event. A null
         * descButton, any other type, or an unknown event leaves all four hidden.
         */
        private fun bindButtons(
            channelTagStub: ViewStub?,
            subscribeStub: ViewStub?,
            followStub: ViewStub?,
            normalButtonStub: ViewStub?
        ) {
            descTag?.visibility = View.GONE
            followButton?.visibility = View.GONE
            subscribeButton?.visibility = View.GONE
            normalButton?.visibility = View.GONE

            when (item.descButton?.type) {
                1 -> {
                    // Inflating a ViewStub removes it from its parent, and a second inflate
                    // throws, so the parent check lets each stub inflate only once.
                    if (descTag == null && channelTagStub?.parent != null) {
                        channelTagStub.inflate()
                        descTag = itemView.findViewById(IdRes2.desc_tag)
                        // The listener is attached only when the stub is inflated, so it is
                        // registered a single time per holder.
                        descTag?.setOnClickListener {
                            actionHelper?.bindDescButton(itemView.context, item)
                        }
                    }
                    descTag?.visibility = View.VISIBLE
                    descTag?.setText(item.descButton?.text)
                }
                2 -> {
                    when (item.descButton?.event) {
                        "up_follow" -> {
                            if (followButton == null && followStub?.parent != null) {
                                followStub.inflate()
                                followButton = itemView.findViewById(IdRes2.follow)
                            }
                            // upId falls back to 0L when args is null. The callback writes the new
                            // selection back into item, so a later rebind shows it.
                            actionHelper?.bindFollowButton(
                                followButton,
                                item,
                                item.args?.upId ?: 0L,
                                item.descButton,
                                fragment
                            ) { selected -> item.descButton?.selected = selected }
                            followButton?.visibility = View.VISIBLE
                        }
                        "channel_subscribe" -> {
                            if (subscribeButton == null && subscribeStub?.parent != null) {
                                subscribeStub.inflate()
                                subscribeButton = itemView.findViewById(IdRes2.btn_subscribe)
                            }
                            // The current state is passed as selected == 1, and the callback
                            // stores 1 or 0 to match the new state.
                            actionHelper?.bindChannelSubscribe(
                                this,
                                subscribeButton,
                                item,
                                item.descButton,
                                item.args?.tid ?: 0L,
                                item.descButton?.selected == 1
                            ) { like -> item.descButton?.selected = if (like) 1 else 0 }
                            subscribeButton?.visibility = View.VISIBLE
                        }
                        "button_click" -> {
                            if (normalButton == null && normalButtonStub?.parent != null) {
                                normalButtonStub.inflate()
                                normalButton = itemView.findViewById(IdRes2.btn_normal)
                                // A click both runs the desc-button action and reports the item
                                // event, in that order.
                                normalButton?.setOnClickListener {
                                    actionHelper?.bindDescButton(itemView.context, item)
                                    actionHelper?.reportItemEvents(item)
                                }
                            }
                            // A blank or null button text falls back to the string
                            // index_card_tag_enter.
                            if (item.descButton?.text.isNullOrBlank()) {
                                normalButton?.text =
                                    getItemString(StringRes.index_card_tag_enter)
                            } else {
                                normalButton?.text = item.descButton?.text
                            }
                            normalButton?.visibility = View.VISIBLE
                        }
                    }
                }
                else -> {
                }//do nothing
            }
        }

        /**
         * When this container already holds the shared player, it is resumed. Otherwise, canPlay
         * == 1 opens a player, and any other value may show a danmaku overlay.
         */
        override fun refresh() {
            if (ListPlayerManager.getInstance().isSameContainer(mVideoContainer)) {
                ListPlayerManager.getInstance().resume()
            } else {
                if (item.canPlay == 1) {
                    actionHelper?.openPlayer(this, true, true)
                } else {
                    // With a non-null aid and no overlay already attached, the shared player is
                    // released before the overlay loads. With a null aid, nothing happens.
                    val aid = item.playerArgs?.aid
                    if (aid != null && !DanmakuOverlayManager.isAttached(mVideoContainer)) {
                        ListPlayerManager.getInstance().release()
                        DanmakuOverlayManager.loadAndShow(aid, mVideoContainer)
                    }
                }
            }
        }

        /**
         * This is the same container that refresh checks with isSameContainer.
         */
        override fun getContainer(): ViewGroup {
            return mVideoContainer
        }

        /**
         * Hides the live corner; onSwitch brings it back through bindLeftLiveTag.
         */
        override fun onRefresh() {
            coverLeftLiveTag.visibility = View.GONE
        }

        override fun onConnected() {
            //do nothing
        }

        override fun onSwitch() {
            bindLeftLiveTag()
        }
    }

    companion object {
        /**
         * Inflates with attachToRoot set to false, so the parent's layout params apply while
         * adding the view is left to the caller.
         */
        fun createViewHolder(parent: ViewGroup): LargeCoverV1ViewHolder {
            return LargeCoverV1ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    LayoutIds.bili_pegasus_list_item_large_cover_v1,
                    parent,
                    false
                )
            )
        }
    }
}
