/*
 * Maps view type ids to holders and cards for the converge feed: the three types from
 * ConvergeTypes and two dislike types from CardTypes2. createViewHolder throws
 * IllegalStateException for any other type. createCard returns null for other types and throws
 * IllegalArgumentException for 0. Both when blocks list the same five types, so every card
 * createCard builds has a matching holder.
 */
package com.bilibili.pegasus.promo.converge.feed

import android.view.ViewGroup
import com.bilibili.bilifeed.card.Card2
import com.bilibili.bilifeed.card.CardFactory
import com.bilibili.bilifeed.card.CardViewHolder
import com.bilibili.bilifeed.card.FeedItem
import com.bilibili.pegasus.card.IndexFeedDislikeV2Card
import com.bilibili.pegasus.card.SingleRowDislikeCard
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class FeedCardCreator : CardFactory {

    /**
     * For example, introductionType gives a DescHolder; an id outside the five types fails here,
     * not with a null result.
     */
    override fun createViewHolder(parent: ViewGroup, viewType: Int, args: Int): CardViewHolder<*> {
        return when (viewType) {
            smallCoverType -> AiConvergeCard.createViewHolder(parent)
            introductionType -> DescCard.createHolder(parent)
            footerEmptyType -> EmptyFooterCard.createHolder(parent)
            CardTypes2.dislike1() -> SingleRowDislikeCard.createViewHolder(parent)
            CardTypes2.indexFeedDislikeV2() -> {
                IndexFeedDislikeV2Card.createViewHolder(parent)
            }

            else -> throw IllegalStateException("No corresponding holder for view type $viewType")
        }
    }

    override fun createCard(data: FeedItem, viewType: Int): Card2<*, *>? {
        // Zero is rejected before the lookup; other unknown ids fall through to null.
        if (viewType == 0) {
            throw IllegalArgumentException("card viewType cannot be 0!")
        }
        val card: BaseCard<*, *>? = when (viewType) {
            smallCoverType -> AiConvergeCard()
            introductionType -> {
                DescCard()
            }
            footerEmptyType -> {
                EmptyFooterCard()
            }
            CardTypes2.dislike1() -> SingleRowDislikeCard()
            CardTypes2.indexFeedDislikeV2() -> {
                IndexFeedDislikeV2Card()
            }
            else -> null
        }
        // The cast is unchecked. A null card stays null, and only a real card gets the data.
        return (card as? Card2<*, FeedItem>).apply {
            this?.data = data
        }
    }

}
