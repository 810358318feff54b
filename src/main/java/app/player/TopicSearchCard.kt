/*
 * Shows one topic from search results as a row with its name, two counts and a label linking to
 * more topics. createViewHolder only inflates the layout and passes it to bindClickListeners,
 * which attaches two handlers. The handler on the row container reports two trace events and opens
 * the topic. The handler on the label stores the tapped row's shortened name in topicName and
 * forwards to the class's own onClick, which reports a click and opens a topic search with
 * topicName. onBindViewHolder fills the divider and four texts and also overwrites topicName, a
 * single field shared by every row.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.FollowingInfoVerticalSearch
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardInfoProvider
import com.bilibili.bplus.followingcard.helper.CountFormatter
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingEventInfo
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class TopicSearchCard(fragment: FollowingCardFragment?):
    BaseCardDelegate<FollowingInfoVerticalSearch.TopicsBean?>(fragment),
    View.OnClickListener {
    /**
     * Overwritten on every bind and again on each label tap, so onClick gets the tapped row's
     * shortened name.
     */
    private var topicName: String? = null

    override fun createViewHolder(
        parent: ViewGroup,
        cards: MutableList<FollowingCard<FollowingInfoVerticalSearch.TopicsBean?>>?
    ): CardViewHolder {
        // Listeners are attached once per holder at creation, not on every bind.
        return bindClickListeners(
            CardViewHolder.create(
                context,
                parent,
                FollowingCardR.FollowingLayout.item_following_card_search_topic
            ), cards
        )
    }


    private fun bindClickListeners(
        holder: CardViewHolder,
        cards: MutableList<FollowingCard<FollowingInfoVerticalSearch.TopicsBean?>>?
    ): CardViewHolder {
        holder.setOnClicks(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The index is looked up when the row is tapped, so the handler follows whichever
                // card the holder is bound to; -1 ignores the tap.
                val index = getCardPosition(holder, cards)
                if (index != -1) {
                    // The event carries the topic name, or an empty string when the card, its info
                    // or the name is missing.
                    FollowingTraceReporter.reportDynamicEvent(
                        FollowDynamicEvent.Builder.eventId("search_result_topic_click")
                            .args(
                                cards?.get(index)?.cardInfo?.topic_name ?: ""
                            ).build()
                    )
                    // The topic opens only when both cardInfo and topic_name are present; the
                    // second report below is sent either way.
                    cards?.get(index)?.cardInfo?.let {
                        it.topic_name?.let { it1 ->
                            CardRouter.openTopic(
                                context, it1, it.isActivity, it.topicLink,
                                TrackSource.FROM_FEED_SEARCH
                            )
                        }
                    }



                    // The page and origin name come from the fragment only when it implements
                    // CardInfoProvider; otherwise they are empty strings. The mark is the 1-based
                    // position, so index 0 gives "1", and a missing topic_id is reported as "0".
                    FollowingTraceReporter.reportEvent(
                        FollowingEventInfo.FollowingEventInfoBuilder.ofEvent(
                            "dynamic_vertical"
                        )
                            .setPage((fragment as? CardInfoProvider)?.hideLocation() ?: "")
                            .setOrigName((fragment as? CardInfoProvider)?.getJumpUrl() ?: "")
                            .setOrigType("话题")
                            .setDynamicType((cards?.get(index)?.cardInfo?.topic_id ?: 0).toString())
                            .setMark((index + 1).toString())
                            .build()
                    )


                }
            }
        }, FollowingCardR.FollowingId.rl_topic)
        // The label's clicks go to this card's own onClick, with that row's shortened name.
        holder.setOnClicks(object : View.OnClickListener {
            override fun onClick(view: View) {
                val index = getCardPosition(holder, cards)
                if (index != -1) {
                    topicName = shortTopicName(cards?.get(index)?.cardInfo?.topic_name)
                    // Calls the outer class's onClick with the clicked label view, so that
                    // method's check against tv_more_topic_name passes.
                    this@TopicSearchCard.onClick(view)
                }
            }
        }, FollowingCardR.FollowingId.tv_more_topic_name)
        return holder
    }

    /**
     * A null name becomes "". For example, a 12-character name becomes its first 9 characters plus
     * "...". Names of 9 or fewer characters are kept whole.
     */
    private fun shortTopicName(name: String?): String {
        val full = name ?: ""
        return if (full.length > 9) full.substring(0, 9) + "..." else full
    }

    override fun onBindViewHolder(
        card: FollowingCard<FollowingInfoVerticalSearch.TopicsBean?>?,
        holder: CardViewHolder,
        payloads: MutableList<Any>
    ) {
        // A null card leaves the holder showing whatever it was last bound to, and topicName stays
        // unchanged.
        if (card == null) {
            return
        }
        holder.setVisible(FollowingCardR.FollowingId.card_divider, card.hideDivider)
        // Shorten long names for the "more topics" label
        topicName = shortTopicName(card.cardInfo?.topic_name)
        // The label uses the shortened name while the title uses the full name; missing counts are
        // formatted as 0.
        holder.setText(
            FollowingCardR.FollowingId.tv_more_topic_name,
            String.format(
                context.getString(
                    FollowingCardR.string.following_more_relative_topic
                ), topicName
            )
        )
            .setText(
                FollowingCardR.FollowingId.tv_topicName, String.format(
                    context.getString(FollowingCardR.string.following_str_topic),
                    card.cardInfo?.topic_name ?: ""
                )
            )
            .setText(
                FollowingCardR.FollowingId.tv_dycnamicNum, String.format(
                    context.getString(
                        FollowingCardR.string.following_dynamic_num
                    ), CountFormatter.formatCount(
                        card.cardInfo?.dy_cnt ?: 0
                    )
                )
            )
            .setText(
                FollowingCardR.FollowingId.tv_attentionNum, String.format(
                    context.getString(
                        FollowingCardR.string.following_attention_num
                    ),
                    CountFormatter.formatCount(card.cardInfo?.fans_cnt ?: 0),
                )
            )
    }

    /**
     * Handles only the label's id; any other view passed in is ignored. The search opens with
     * topicName as last stored, which the label handler sets just before calling here.
     */
    override fun onClick(v: View) {
        if (v.id == FollowingCardR.FollowingId.tv_more_topic_name) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("search_result_more_topic_click").build())
            CardRouter.openTopicSearch(
                context,
                100,
                topicName
            )
        }
    }
}
