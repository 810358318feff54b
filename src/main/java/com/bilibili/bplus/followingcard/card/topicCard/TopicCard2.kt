/*
 * Binds a home-tab topic card: a row of up to three topic tags, an update-count badge and a
 * ViewFlipper that cycles text lines built from the card's nested cards. createViewHolder inflates
 * the layout, adds three tag slots and wires the entry click. onBindViewHolder rebuilds the tags,
 * the badge and the flipper only when the flipper's tag holds a different card, and it caches that
 * card in a field. The entry click handler and onViewAttached read that cached card, clearing its
 * topic count or reporting its need_roll, so neither acts on a card before the first rebuild.
 */
package com.bilibili.bplus.followingcard.card.topicCard

import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import app.player.CardDescHolder
import app.player.DensityUtils2
import app.player.EmoticonSpanHelper
import app.player.BaseCardDelegate
import app.player.FollowingCardFragment
import app.player.CardRouter
import app.player.TrackSource
import com.bilibili.bplus.baseplus.widget.span.TouchableSpan
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.TopicNotifyEntity
import com.bilibili.bplus.followingcard.api.entity.cardBean.CardDesc
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper
import com.bilibili.bplus.followingcard.helper.TopicRouter
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.TopicTagView
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class TopicCard2(fragment: FollowingCardFragment?) :
    BaseCardDelegate<TopicNotifyEntity>(fragment) {

    /**
     * Starts null and stays null until onBindViewHolder rebuilds for a non-null card. Every holder
     * made by this delegate shares this one field, so it holds whichever card was rebuilt last,
     * not necessarily the card shown in the holder that was clicked or attached.
     */
    private var card: FollowingCard<TopicNotifyEntity>? = null

    override fun createViewHolder(
        parent: ViewGroup,
        list: MutableList<FollowingCard<TopicNotifyEntity>>?
    ): CardViewHolder {
        val holder = CardViewHolder.create(
            context, parent,
            R.layout.item_following_card_hometab_topicnew
        )

        // three topic tag slots, filled in when binding
        val ltags = holder.findView<LinearLayout>(R.id.ll_tags)
        // Creates exactly three slots. bindTopicTags later reads children 0 to 2 with getChildAt
        // and casts them, so it relies on this count.
        var i = 0
        while (i <= 2) {
            val view =
                LayoutInflater.from(context).inflate(
                    R.layout.item_following_topicnew_header_item_topic,
                    ltags,
                    false
                ) as TopicTagView
            view.setTextColor(ContextCompat.getColor(context, R.color.dialog_cancel))
            // A width of 0 with weight 1 makes the three slots share the row's width equally.
            view.layoutParams = LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1F
            )
            // Only the second and third slots get a 7dp left margin, so there is spacing between
            // tags but none before the first. The cast works because LinearLayout.LayoutParams
            // extends MarginLayoutParams.
            if (i != 0) {
                val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                marginLayoutParams.leftMargin = DensityUtils2.dpToPx(context, 7F)
            }
            ltags.addView(view)
            i++
        }

        holder.setOnClick(
            R.id.tirl_topic_new,
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    val flipper = holder.findView<ViewFlipper>(R.id.viewFlipper)
                    CardRouter.openNewTopic(context)
                    FollowingTraceReporter.reportDynamicEvent(
                        FollowDynamicEvent.Builder.eventId("dt_mytopic_click")
                            .followingCard(null).build()
                    )
                    // Zeroing the count on the cached card makes bindUpdateNums hide the badge if
                    // that card is rebuilt later. The badge currently on screen is hidden directly
                    // below.
                    card?.cardInfo?.topic_num = 0
                    val view5 =
                        holder.findView<TextView>(R.id.tv_update_nums)
                    view5.visibility = View.GONE
                    // This is read before the flipping is stopped below, so the report reflects
                    // the state at click time: "1" only when the flipper was flipping and had
                    // children, otherwise "0".
                    val isFlipping =
                        flipper.isFlipping && flipper.childCount != 0
                    FollowingTraceReporter.reportDynamicEvent(
                        FollowDynamicEvent.Builder
                            .eventId("dt_mytopic_entry_click")
                            .args(if (isFlipping) "1" else "0")
                            .build()
                    )
                    // On click a running flipper is reset to its first line and stopped. The
                    // childCount check avoids setting displayedChild on an empty flipper.
                    if (flipper.isFlipping) {

                        if (flipper.childCount != 0) {
                            flipper.displayedChild = 0
                        }
                        flipper.stopFlipping();
                    }
                }
            })

        return holder
    }

    override fun onBindViewHolder(
        card: FollowingCard<TopicNotifyEntity>?,
        holder: CardViewHolder,
        list: MutableList<Any>
    ) {
        val flipper = holder.findView<ViewFlipper>(R.id.viewFlipper)
        // Kotlin `!=` uses equals, so rebinding the card this holder already shows skips the
        // rebuild and keeps the flipper's position and flipping state; a holder that showed
        // another card, or none, is rebuilt. The cached card is the most recently rebuilt one,
        // and the click handler and reportExposure act on it.
        if (card != null && card != flipper.tag) {
            // The card is stored as the tag first, so the next bind of the same card takes the
            // skip path described above.
            flipper.tag = card
            this.card = card;
            bindTopicTags(holder, card)
            bindUpdateNums(card, holder)
            // Old lines are cleared before bindFlipper adds new ones, so lines from an earlier
            // card never mix with this card's lines.
            flipper.removeAllViews()
            bindFlipper(holder, flipper, card)
        }

    }

    private fun bindTopicTags(
        holder: CardViewHolder,
        card: FollowingCard<TopicNotifyEntity>
    ) {
        val ltags =
            holder.findView<LinearLayout>(R.id.ll_tags)
        val topicFollowList = card.cardInfo?.topicFollowList
        // The tag row is hidden when the list is null or empty. Otherwise the slot layout depends
        // on how many topics the list has.
        if (topicFollowList == null || topicFollowList.isEmpty()) {
            ltags.visibility = View.GONE
        } else {
            ltags.visibility = View.VISIBLE
            // With exactly one topic, slot 0 shows it, slot 1 becomes a "more topics" entry that
            // calls the fragment's onMoreClick, and slot 2 is hidden.
            if (topicFollowList.size == 1) {
                for (i in 0..2) {
                    val child = ltags.getChildAt(i) as TopicTagView

                    when (i) {
                        0 -> {
                            child.visibility = View.VISIBLE
                            child.setRealText(topicFollowList[i].name)
                            child.setOnClickListener(
                                TopicTagClickListener(
                                    child,
                                    topicFollowList,
                                    i
                                )
                            )
                        }
                        1 -> {
                            child.visibility = View.VISIBLE
                            child.text = child.context.getString(R.string.following_found_more_topic)
                            child.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    (fragment as TopicListListener).onMoreClick()
                                }
                            })
                        }
                        else -> {
                            child.visibility = View.GONE
                        }
                    }
                }
            } else {
                // With two or more topics, slot i shows topic i when it exists and is hidden
                // otherwise. For example, two topics show slots 0 and 1 and hide slot 2, and five
                // topics show only the first three. The listener is set on every slot before its
                // visibility is decided.
                for (i in 0..2) {
                    val child = ltags.getChildAt(i) as TopicTagView

                    child.setOnClickListener(
                        TopicTagSecondaryClickListener(
                            child,
                            topicFollowList,
                            i
                        )
                    )
                    if (i >= topicFollowList.size) {
                        child.visibility = View.GONE
                    } else {
                        child.visibility = View.VISIBLE
                        child.setRealText(topicFollowList[i].name)
                    }
                }
            }
        }
    }

    private fun bindUpdateNums(
        card: FollowingCard<TopicNotifyEntity>,
        holder: CardViewHolder
    ) {
        // A missing cardInfo counts as 0. The text is capped at "99", so 150 shows "99" and 5
        // shows "5". At 0 the text is cleared and the badge is hidden.
        val topic_num = card.cardInfo?.topic_num ?: 0;
        val tv_update_nums = holder.findView<TextView>(R.id.tv_update_nums)
        tv_update_nums.text =
            if (topic_num == 0)
                ""
            else if (topic_num > 99) "99" else {
                "$topic_num"
            }
        tv_update_nums.visibility = if (topic_num == 0) View.GONE else View.VISIBLE
    }

    private fun bindFlipper(
        holder: CardViewHolder,
        flipper: ViewFlipper,
        card: FollowingCard<TopicNotifyEntity>
    ) {
        // With no nested cards, the flipper gets a single "look more" line, and the animations and
        // need_roll handling below are skipped.
        val cards = card.cardInfo?.cards
        if (cards == null) {
            val view = LayoutInflater.from(flipper.context).inflate(
                R.layout.item_following_card_hometab_viewflipper_item_gravity_more,
                flipper,
                false
            ) as TextView
            view.text = context.getString(R.string.look_more)
            flipper.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            CardDeserializeHelper.parseCards(cards)
            val itemContext = holder.itemView.context

            // A nested card produces a line only when its cardInfo implements CardDescHolder with
            // a non-null cardDesc, and that cardDesc has a non-empty title or description. All
            // other nested cards are skipped, so the flipper can end up with no children.
            for (card1 in cards) {
                var cardDesc: CardDesc? = null
                if (card1.cardInfo is CardDescHolder) {
                    val cardInfo3 = card1.cardInfo
                    cardDesc = (cardInfo3 as CardDescHolder).cardDesc
                }
                if (cardDesc != null) {
                    if (TextUtils.isEmpty(cardDesc.description) &&
                        TextUtils.isEmpty(cardDesc.title)
                    ) {
                        continue
                    }
                    val view = LayoutInflater.from(itemContext).inflate(
                        R.layout.item_following_card_hometab_viewflipper_item,
                        flipper,
                        false
                    ) as TextView
                    view.gravity = Gravity.CENTER_VERTICAL
                    // The prefix is formatted from the first topic name only, and only when that
                    // name is non-empty. Otherwise it stays "".
                    var topic_Name = ""
                    if (card1.description != null) {
                        val topicNames = card1.description!!.topicNames
                        if (topicNames != null) {
                            if (topicNames.size > 0 && topicNames[0].isNotEmpty()) {
                                topic_Name = context.getString(R.string.following_str_topic)
                                topic_Name = String.format(topic_Name, topicNames[0])
                            }
                        }
                    }
                    var title = ""
                    // The title is preferred. When the title is empty, the description is used
                    // after stripTopicPrefix trims leading whitespace and #tag# markers. The
                    // full-width colon is added whether or not the prefix is empty.
                    title =
                        topic_Name + "：" + if (!TextUtils.isEmpty(cardDesc.title)) {
                            cardDesc.title!!
                        } else {
                            stripTopicPrefix(
                                cardDesc.description
                            )!!
                        }
                    val spannableString = SpannableString(title)
                    // The touchable span covers only the topic prefix, from index 0 to its length,
                    // and not the colon or the text after it.
                    if (topic_Name.isNotEmpty()) {
                        spannableString.setSpan(
                            TouchableSpan(view.context, null),
                            0,
                            topic_Name.length,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE
                        )
                    }
                    // add emoji
                    val helper = EmoticonSpanHelper.getInstance(itemContext)
                    view.text = helper.formatEmojiTextWithList(
                        view,
                        spannableString,
                        card1.originEmojiInfo?.emojiDetails
                    )
                    flipper.addView(
                        view,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                }
            }

            flipper.inAnimation =
                AnimationUtils.loadAnimation(itemContext, R.anim.silder_bottom_in)
            flipper.outAnimation =
                AnimationUtils.loadAnimation(itemContext, R.anim.silder_bottom_out)
            // The !! holds here because cards was read from a non-null cardInfo. A need_roll of 0
            // shows the first line without moving. Any other value flips every 3000 ms.
            var need_roll = card.cardInfo!!.need_roll
            if (need_roll == 0) {
                if (flipper.childCount != 0) {
                    flipper.displayedChild = 0
                }
                // A flipper on a reused holder may still be flipping from an earlier card, so it
                // is stopped explicitly.
                if (flipper.isFlipping) {
                    flipper.stopFlipping()
                }
            } else {
                flipper.flipInterval = 3000
                flipper.startFlipping()
            }
        }
    }

    // Strips leading line breaks, spaces and a leading "#topic#" tag
    private fun stripTopicPrefix(timeDesc: String?): String? {
        // Each branch removes one leading character or one tag and then recurses. For example, "
        // #abc# hi" loses its two spaces, then "#abc#" (indexOf('#', 1) is 4, so range 0..4 is
        // removed), then the space, and returns "hi". Null or empty input returns "".
        var desc = timeDesc
        if (TextUtils.isEmpty(timeDesc)) {
            desc = ""
        } else if (desc!!.startsWith('\n')) {
            desc = stripTopicPrefix(desc.removePrefix("\n"))
        } else if (desc.startsWith('\r')) {
            desc = stripTopicPrefix(desc.removePrefix("\r"))
        } else if (desc.startsWith(' ')) {
            desc = stripTopicPrefix(desc.removePrefix(" "))
        } else if (desc.startsWith('#')) {
            var count = 0
            for (i in desc.indices) {
                if (desc[i] == '#') {
                    count++
                }
            }
            // A leading '#' is removed only when the string has at least two '#' characters in
            // total. A lone "#abc" is returned unchanged, which also ends the recursion.
            if (count >= 2) {
                val postIndex = desc.indexOf('#', 1)
                desc = stripTopicPrefix(desc.removeRange(0..postIndex).toString())
            }
        }
        return desc
    }

    /**
     * Opens the topic at index in the list and reports a "dt_topic_page" page view carrying that
     * topic's name. It is used only in the single-topic layout.
     */
    private class TopicTagClickListener(
        private val view: TopicTagView,
        private val list: List<TopicInfo>,
        private val index: Int
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            val context = view.context
            TopicRouter.openTopicInfo(
                context,
                list[index]
            )
            FollowingTraceReporter.reportPageInfo(
                FollowingReportPageInfo("dt_topic_page")
                    .setPageTabRefMsg("", "", list[index].name)
                    .setJumpFrom("13")
            )
        }
    }

    /**
     * Does the same as TopicTagClickListener, except that it also passes
     * TrackSource.FROM_SUB_ENTRY to openTopicInfo. It is used when the list has two or more
     * topics.
     */
    private class TopicTagSecondaryClickListener(
        private val view: TopicTagView,
        private val list: List<TopicInfo>,
        private val index: Int
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            val context = view.context
            TopicRouter.openTopicInfo(
                context,
                list[index],
                TrackSource.FROM_SUB_ENTRY
            )
            FollowingTraceReporter.reportPageInfo(
                FollowingReportPageInfo("dt_topic_page")
                    .setPageTabRefMsg("", "", list[index].name)
                    .setJumpFrom("13")
            )
        }

    }

    override fun onViewAttached(holder: CardViewHolder) {
        // Reports a show event with the cached card's need_roll as its argument. Nothing is
        // reported while no card has been rebuilt yet or the cached card has no cardInfo.
        card?.cardInfo?.let {
            val builder =
                FollowDynamicEvent.Builder
                    .eventId("dt_mytopic_show")
                    .followingCard(null)
            FollowingTraceReporter.reportDynamicEvent(
                builder.args("${it.need_roll}").build()
            )
        }
    }
}
