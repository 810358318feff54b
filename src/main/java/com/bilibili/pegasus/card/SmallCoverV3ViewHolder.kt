/*
 * Binds a SmallCoverV3Item onto a card with a title, cover, avatar, name line, description and an
 * optional follow or channel-subscribe button. The constructor wires the listeners once, while
 * bindData refills every view and picks the right-hand button from the coverRightButton event.
 * Each user action goes through a null-safe getActionHelper() call. Follow and subscribe results
 * are written back into the bound item, so a later bind shows the same state.
 */
package com.bilibili.pegasus.card

import android.view.View
import android.widget.TextView
import app.player.AppResources4
import app.player.loadAvatar
import app.player.setClickCallback
import app.player.setTextOrHide
import com.bilibili.app.comm.channelsubscriber.widgets.ChannelSubscribeButton
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.SmallCoverV3Item
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.relation.widget.FollowButton

/**
 * Listeners are attached once here and read data only when fired, so a recycled holder always
 * acts on the item bound most recently.
 */
class SmallCoverV3ViewHolder(itemView: View) :
    BaseCardHolder<SmallCoverV3Item>(itemView) {

    private val title: TintTextView = itemView.findViewById(AppResources4.IdRes2.title)
    private val cover: StaticImageView = itemView.findViewById(AppResources4.IdRes2.cover)
    private val avatar: ScalableImageView = itemView.findViewById(AppResources4.IdRes2.avatar)
    private val name: TextView = itemView.findViewById(AppResources4.IdRes2.name)
    private val subscribeButton: ChannelSubscribeButton =
        itemView.findViewById(AppResources4.IdRes2.subscribe)
    private val followButton: FollowButton = itemView.findViewById(AppResources4.IdRes2.follow)
    private val desc: TagTintTextView = itemView.findViewById(AppResources4.IdRes2.desc)
    private val moreView: View = itemView.findViewById(AppResources4.IdRes2.more)

    init {
        itemView.setOnClickListener { getActionHelper()?.jumpToUri(itemView.context, data as BasicIndexItem) }
        // Long press opens the same three-point menu as the more view, with an extra true flag;
        // returning true consumes the press, so no ordinary click follows it.
        itemView.setOnLongClickListener {
            getActionHelper()?.showThreePointMenu(this, moreView, true)
            true
        }
        avatar.setOnClickListener {
            getActionHelper()?.bindAvatar(itemView.context, data)
        }
        moreView.setOnClickListener {
            getActionHelper()?.showThreePointMenu(this, moreView)
        }
    }

    override fun bindData() {
        // Binding any other item type here throws ClassCastException.
        val item = data as SmallCoverV3Item
        title.text = item.title
        ImageLoader.getInstance().loadImage(item.cover, cover)
        avatar.loadAvatar(item.avatar?.cover, item.avatar?.type)
        name.setTextOrHide(item.coverLeftText)

        // A recommend reason with text is shown as a tag in front of the description
        val rcmdReason = item.rcmdReason
        // A reason whose text is null or blank, such as " ", falls through to the plain
        // description branch.
        if (rcmdReason != null && !rcmdReason.text.isNullOrBlank()) {
            rcmdReason.run {
                // The reason text becomes a tag ahead of item.desc, with its own day colours,
                // night tint colours and bgStyle used as the stroke width.
                desc.createTagSpan()
                    .setText(text)
                    .setPendingText(item.desc)
                    .setTextFillColor(textColor)
                    .setBackgroundFillColor(bgColor)
                    .setBorderFillColor(borderColor)
                    .setTextTintColor(textColorNight)
                    .setBackgroundTintColor(bgColorNight)
                    .setBorderTintColor(borderColorNight)
                    .setStrokeWidth(bgStyle)
                    .display(true)
            }
        } else {
            // When a desc button exists, its text replaces desc entirely, even if that text is
            // null.
            val descText = if (item.descButton == null) item.desc else item.descButton?.text
            desc.setTextOrHide(descText)
        }

        // Runs after either branch and enables the desc click only when the button uri is
        // non-blank; the callback passes whatever data is bound at tap time.
        desc.setClickCallback(!item.descButton?.uri.isNullOrBlank()) {
            getActionHelper()?.bindDescButton(it.context, data)
        }
        // Every branch sets both visibilities, so a null button or unknown event hides both and a
        // recycled holder never keeps the previous item's button.
        when (item.coverRightButton?.event) {
            "up_follow" -> {
                // A missing upId becomes 0L; the callback stores the new selected value on the
                // currently bound item.
                getActionHelper()?.bindFollowButton(followButton, data as BasicIndexItem, item.args?.upId
                    ?: 0L, item.coverRightButton, fragment, {
                    (data as SmallCoverV3Item).coverRightButton?.selected = it
                })
                followButton.visibility = View.VISIBLE
                subscribeButton.visibility = View.GONE
            }
            "channel_subscribe" -> {
                // selected == 1 gives the initial subscribed state, and the result is stored back
                // as 1 or 0, so unsubscribing sets 0.
                getActionHelper()?.bindChannelSubscribe(
                    this,
                    subscribeButton,
                    data as BasicIndexItem,
                    item.coverRightButton,
                    item.args?.tid ?: 0L,
                    item.coverRightButton?.selected == 1
                ) {
                    (data as SmallCoverV3Item).coverRightButton?.selected = if (it) 1 else 0
                }
                followButton.visibility = View.GONE
                subscribeButton.visibility = View.VISIBLE
            }
            else -> {
                followButton.visibility = View.GONE
                subscribeButton.visibility = View.GONE
            }
        }
        bindMoreButton(moreView)
    }
}
