/*
 * Turns an integer view type into a feed card object, and separately into the view holder that
 * displays it, so a feed list can build both from the same number. createCard checks a chain of
 * CardTypes2 values in order and sets the FeedItem as the chosen card's data. When no fixed value
 * matches, it falls back to a template looked up through FeedManager by sourceKey.
 * createViewHolder repeats the mapping with each card class's static holder factory and builds a
 * DynamicCard holder for anything unmatched. So a view type handled in createCard but missing from
 * createViewHolder still gets a holder, but that holder comes from DynamicCard. The only state is
 * the read-only sourceKey and promoInfo passed to the constructor.
 */
package com.bilibili.pegasus.card.base

import android.view.ViewGroup

import com.bilibili.bilifeed.FeedManager
import com.bilibili.bilifeed.card.Card2
import com.bilibili.bilifeed.card.CardViewHolder
import com.bilibili.bilifeed.card.FeedItem
import com.bilibili.pegasus.card.AdCard
import com.bilibili.pegasus.card.CoverOnlyV2NewCard
import com.bilibili.pegasus.card.DislikeCard
import com.bilibili.pegasus.card.DislikeV3Card
import com.bilibili.pegasus.card.DislikeV4Card
import com.bilibili.pegasus.card.DislikeV4NewCard
import com.bilibili.pegasus.card.DislikeV5Card
import com.bilibili.pegasus.card.DoubleBanner21Card
import com.bilibili.pegasus.card.DoubleBanner21NewCard
import com.bilibili.pegasus.card.DoubleBanner34Card
import com.bilibili.pegasus.card.DoubleBanner34NewCard
import com.bilibili.pegasus.card.DynamicCard
import com.bilibili.pegasus.card.EntranceCard
import com.bilibili.pegasus.card.FallbackCard
import com.bilibili.pegasus.card.HotNoMoreFeedCard
import com.bilibili.pegasus.card.HotTopicCard
import com.bilibili.pegasus.card.IndexFeedDislikeV2Card
import com.bilibili.pegasus.card.IndexFeedDislikeV2NewCard
import com.bilibili.pegasus.card.LargeCoverCard
import com.bilibili.pegasus.card.LargeCoverDynamicCard
import com.bilibili.pegasus.card.LargeCoverV1Card
import com.bilibili.pegasus.card.LargeCoverV2Card
import com.bilibili.pegasus.card.LargeCoverV2Creator
import com.bilibili.pegasus.card.LargeCoverV3Card
import com.bilibili.pegasus.card.LargeCoverV3Creator
import com.bilibili.pegasus.card.LiveUpRcmdCard
import com.bilibili.pegasus.card.MiddleCoverCard
import com.bilibili.pegasus.card.MiddleCoverV2Card
import com.bilibili.pegasus.card.MiddleCoverV2NewCard
import com.bilibili.pegasus.card.MiddleCoverV3Card
import com.bilibili.pegasus.card.NoMoreFeedCard
import com.bilibili.pegasus.card.OnePicV2Card
import com.bilibili.pegasus.card.OnePicV2NewCard
import com.bilibili.pegasus.card.OptionsV1Card
import com.bilibili.pegasus.card.OptionsV2Card
import com.bilibili.pegasus.card.OptionsV2NewCard
import com.bilibili.pegasus.card.ParagraphCard
import com.bilibili.pegasus.card.PromoIndexPullTipsAltCard
import com.bilibili.pegasus.card.PromoIndexPullTipsCard
import com.bilibili.pegasus.card.PromoIndexPullTipsV2Card
import com.bilibili.pegasus.card.PromoIndexSignCard
import com.bilibili.pegasus.card.PromoIndexSignV2Card
import com.bilibili.pegasus.card.SelectCard
import com.bilibili.pegasus.card.SelectItemBinder
import com.bilibili.pegasus.card.SingleBanner21Card
import com.bilibili.pegasus.card.SingleRowDislikeCard
import com.bilibili.pegasus.card.SmallCoverCV1Binder
import com.bilibili.pegasus.card.SmallCoverCV2Binder
import com.bilibili.pegasus.card.SmallCoverCV2Card
import com.bilibili.pegasus.card.SmallCoverCard
import com.bilibili.pegasus.card.SmallCoverCard2
import com.bilibili.pegasus.card.SmallCoverV2ActionCard
import com.bilibili.pegasus.card.SmallCoverV2Card
import com.bilibili.pegasus.card.SmallCoverV2NewCard
import com.bilibili.pegasus.card.SmallCoverV3Card
import com.bilibili.pegasus.card.SmallCoverV3Creator
import com.bilibili.pegasus.card.SmallCoverV4NewCreator
import com.bilibili.pegasus.card.SmallCoverV5Card
import com.bilibili.pegasus.card.SmallCoverV6Card
import com.bilibili.pegasus.card.SmallCoverV7Card
import com.bilibili.pegasus.card.SmallCoverV9Card
import com.bilibili.pegasus.card.SmallCoverV9NewCard
import com.bilibili.pegasus.card.SmallThreeCoverCard
import com.bilibili.pegasus.card.SmallThreeCoverNewCard
import com.bilibili.pegasus.card.ThreeCoverHV3Card
import com.bilibili.pegasus.card.ThreeItemAllV2Card
import com.bilibili.pegasus.card.ThreeItemBadgeCard
import com.bilibili.pegasus.card.ThreeItemCard
import com.bilibili.pegasus.card.ThreeItemDescFormattedCard
import com.bilibili.pegasus.card.ThreeItemGoToCard
import com.bilibili.pegasus.card.ThreeItemHCard
import com.bilibili.pegasus.card.ThreeItemHV1Card
import com.bilibili.pegasus.card.ThreeItemHV2Card
import com.bilibili.pegasus.card.ThreeItemHV2NewCard
import com.bilibili.pegasus.card.ThreeItemHV4Card
import com.bilibili.pegasus.card.ThreeItemHV5Card
import com.bilibili.pegasus.card.ThreePicV1Card
import com.bilibili.pegasus.card.TitleBarCard
import com.bilibili.pegasus.card.TopStickCard
import com.bilibili.pegasus.card.TwoItemCardFactory
import com.bilibili.pegasus.card.TwoItemHV1Card
import com.bilibili.pegasus.card.TwoItemV2Card
import com.bilibili.pegasus.card.UpRcmdCoverCard
import com.bilibili.pegasus.card.VipCardFactory
import com.bilibili.pegasus.promo.PromoCardInfo

/**
 * sourceKey is returned as the card key and is the key for the template lookup in createCard.
 * promoInfo defaults to null and is read only when building ad view holders, where it is handed to
 * AdCard.createHolder.
 */
class CardFactory(private val sourceKey: String?, private val promoInfo: PromoCardInfo? = null) : CardCreator {

    /**
     * May return null. createCard passes this value unchanged to FeedManager.instance.getTemplate
     * when no fixed view type matches.
     */
    override fun getCardKey(): String? = sourceKey

    /**
     * Returns a new card instance on every call, with item already set as its data. It returns
     * null when the view type is not a fixed CardTypes2 value, is outside 200..300, and is not
     * listed by the template for this factory's key. A view type of 0 throws
     * IllegalArgumentException instead.
     */
    override fun createCard(item: FeedItem, viewType: Int): Card2<*, *>? {
        // A when without a subject tests its conditions top to bottom and stops at the first true
        // one, so the CardTypes2 functions are called in turn until one matches. If two of them
        // returned the same number, only the earlier branch could ever be chosen.
        val card = when {
            // Zero is rejected before any other test, so it never reaches the ad range or the
            // template fallback. createViewHolder has no matching check.
            viewType == 0 -> throw IllegalArgumentException("card viewType cannot be 0!")
            // Every branch from here down to the ad range is tested before 200..300. So if one of
            // these CardTypes2 values lay in that range, for example largeCover() returning 210,
            // createCard would return its named card rather than AdCard.
            viewType == CardTypes2.largeCover() -> LargeCoverCard()
            viewType == CardTypes2.largeCoverV2() -> LargeCoverV2Card()
            viewType == CardTypes2.largeCoverV2Creator() -> LargeCoverV2Creator()
            viewType == CardTypes2.largeCoverV3Creator() -> LargeCoverV3Creator()
            viewType == CardTypes2.largeCoverV3() -> LargeCoverV3Card()
            viewType == CardTypes2.largeCoverV1() -> LargeCoverV1Card()
            viewType == CardTypes2.smallCoverV2() -> SmallCoverV2Card()
            viewType == CardTypes2.smallCoverV2New() -> SmallCoverV2NewCard()
            viewType == CardTypes2.smallCoverV3() -> SmallCoverV3Card()
            viewType == CardTypes2.smallCoverV3Creator() -> SmallCoverV3Creator()
            viewType == CardTypes2.smallCoverV1() -> SmallCoverCard()
            viewType == CardTypes2.smallCoverV4New() -> SmallCoverV4NewCreator()
            viewType == CardTypes2.smallCoverV6() -> SmallCoverV6Card()
            // The card classes here do not follow the CardTypes2 names: smallCoverAI builds
            // SmallCoverV7Card and smallCoverV8 builds SmallCoverCard2. createViewHolder pairs
            // these view types with the same two classes.
            viewType == CardTypes2.smallCoverAI() -> SmallCoverV7Card()
            viewType == CardTypes2.smallCoverV8() -> SmallCoverCard2()
            viewType == CardTypes2.smallCoverV9() -> SmallCoverV9Card()
            viewType == CardTypes2.smallCoverV9New() -> SmallCoverV9NewCard()
            viewType == CardTypes2.middleCoverV1() -> MiddleCoverCard()
            viewType == CardTypes2.middleCoverV2() -> MiddleCoverV2Card()
            viewType == CardTypes2.middleCoverV2New() -> MiddleCoverV2NewCard()
            viewType == CardTypes2.middleCoverV3() -> MiddleCoverV3Card()
            viewType == CardTypes2.topicV1() -> HotTopicCard()
            viewType == CardTypes2.topStick() -> TopStickCard()
            viewType == CardTypes2.paragraph() -> ParagraphCard()
            viewType == CardTypes2.titleBarV1() -> TitleBarCard()
            viewType == CardTypes2.entrance() -> EntranceCard()
            viewType == CardTypes2.fallback() -> FallbackCard()
            viewType == CardTypes2.doubleBannerV1() -> DoubleBanner34Card()
            viewType == CardTypes2.doubleBannerV1New() -> DoubleBanner34NewCard()
            viewType == CardTypes2.singleBannerV16() -> SingleBanner21Card()
            viewType == CardTypes2.doubleBannerV16() -> DoubleBanner21Card()
            viewType == CardTypes2.doubleBannerV16New() -> DoubleBanner21NewCard()
            viewType == CardTypes2.promoIndexSign() -> PromoIndexSignCard()
            viewType == CardTypes2.promoIndexSignV2() -> PromoIndexSignV2Card()
            viewType == CardTypes2.coverOnly2New() -> CoverOnlyV2NewCard()
            viewType == CardTypes2.smallCoverV2Action() -> SmallCoverV2ActionCard()
            // These three view types build ThreeItemHV1Card, ThreeItemHV2Card and
            // ThreeItemHV2NewCard. In createViewHolder, their holders come from
            // ThreeItemHCard.createH1, createH2 and createH2New instead.
            viewType == CardTypes2.threeItemH() -> ThreeItemHV1Card()
            viewType == CardTypes2.threeItemHV2New() -> ThreeItemHV2Card()
            viewType == CardTypes2.threeItemHV2New2() -> ThreeItemHV2NewCard()
            // view types 200..300 are ad cards
            viewType in 200..300 -> AdCard()
            // This branch and all below it are reached only for view types outside 200..300,
            // because the ad range check comes first. For example, if dislike1() returned 250,
            // createCard would return AdCard, never SingleRowDislikeCard.
            viewType == CardTypes2.dislike1() -> SingleRowDislikeCard()
            viewType == CardTypes2.indexFeedDislikeV2() -> IndexFeedDislikeV2Card()
            viewType == CardTypes2.indexFeedDislikeV2New() -> IndexFeedDislikeV2NewCard()
            viewType == CardTypes2.dislike3() -> DislikeV3Card()
            viewType == CardTypes2.dislike4() -> DislikeV4Card()
            viewType == CardTypes2.dislike4New() -> DislikeV4NewCard()
            viewType == CardTypes2.dislike5() -> DislikeV5Card()
            viewType == CardTypes2.dislikeOld() -> DislikeCard()
            // Three distinct card classes are built here. Their holders all come from
            // ThreeItemCard in createViewHolder, through createV1, createV2 and createV2New.
            viewType == CardTypes2.threeItemV1H1() -> ThreeItemDescFormattedCard()
            viewType == CardTypes2.threeItemGoTo() -> ThreeItemGoToCard()
            viewType == CardTypes2.threeItemBadge() -> ThreeItemBadgeCard()
            viewType == CardTypes2.indexFeedTipsV1() -> PromoIndexPullTipsCard()
            viewType == CardTypes2.indexFeedTipsV2() -> PromoIndexPullTipsV2Card()
            viewType == CardTypes2.indexFeedTipsAlt() -> PromoIndexPullTipsAltCard()
            viewType == CardTypes2.threeCoverH() -> ThreeCoverHV3Card()
            viewType == CardTypes2.liveRcmd() -> LiveUpRcmdCard()
            viewType == CardTypes2.twoItemV2Simple() -> TwoItemV2Card()
            // TwoItemCardFactory and VipCardFactory are used as the card instance itself. Their
            // static create methods supply the matching holders in createViewHolder.
            viewType == CardTypes2.twoItemV2ExpBannerRcmd() -> TwoItemCardFactory()
            viewType == CardTypes2.threeItemHV4() -> ThreeItemHV4Card()
            viewType == CardTypes2.upRcmdCover() -> UpRcmdCoverCard()
            viewType == CardTypes2.twoItemH() -> TwoItemHV1Card()
            viewType == CardTypes2.smallCoverV5() -> SmallCoverV5Card()
            viewType == CardTypes2.largeCoverV5() -> LargeCoverDynamicCard()
            viewType == CardTypes2.onePicV2() -> OnePicV2Card()
            viewType == CardTypes2.onePicV2Simple() -> OnePicV2NewCard()
            viewType == CardTypes2.threePicV1() -> ThreePicV1Card()
            viewType == CardTypes2.smallThreeCover() -> SmallThreeCoverCard()
            viewType == CardTypes2.smallThreeCoverV2() -> SmallThreeCoverNewCard()
            viewType == CardTypes2.options() -> OptionsV1Card()
            viewType == CardTypes2.options2() -> OptionsV2Card()
            viewType == CardTypes2.options2New() -> OptionsV2NewCard()
            viewType == CardTypes2.selectCard() -> SelectCard()
            // selection and selectCard map to two different classes, SelectItemBinder and
            // SelectCard, and each class has its own holder factory below.
            viewType == CardTypes2.selection() -> SelectItemBinder()
            viewType == CardTypes2.noMoreFeed() -> NoMoreFeedCard()
            viewType == CardTypes2.hotNoMoreFeed() -> HotNoMoreFeedCard()
            viewType == CardTypes2.threeItemHV5() -> ThreeItemHV5Card()
            viewType == CardTypes2.threeItemAllV2() -> ThreeItemAllV2Card()
            viewType == CardTypes2.vipCard() -> VipCardFactory()
            viewType == CardTypes2.smallCoverCV1Binder() -> SmallCoverCV1Binder()
            viewType == CardTypes2.smallCoverCV2Binder() -> SmallCoverCV2Binder()
            viewType == CardTypes2.smallCoverCV2Card() -> SmallCoverCV2Card()
            else -> {
                // view types registered in the feed template for this key
                val card = FeedManager.instance.getTemplate(getCardKey())
                // Both conditions must hold. With no template registered for the key, or a
                // template that does not list this view type, the whole when yields null. A null
                // sourceKey is passed straight to getTemplate.
                if (card != null && card.hasCardInfo(viewType)) {
                    // The DynamicCard is constructed from item.viewType, while the template check
                    // above used the viewType argument.
                    DynamicCard(item.viewType)
                } else null
            }
        }

        (card as? Card2<*, FeedItem>)?.data = item
        // Any non-null card has received item as its data by this point. A null result skips
        // that and is returned as null.
        return card
    }

    /**
     * Builds a fresh holder from parent on every call and never returns null. Any view type
     * without a fixed branch, including one createCard would reject, falls through to
     * DynamicCard.createHolder, which is the only branch that reads layoutId. The 200..300 branch
     * is tested first here, so any value in that range gets an ad holder even if a CardTypes2
     * function below returns the same number.
     */
    override fun createViewHolder(parent: ViewGroup, viewType: Int, layoutId: Int): CardViewHolder<*> {
        // AdCard.createHolder can return null. Because this method cannot return null, that case becomes
        // an IllegalStateException.
        return when (viewType) {
            in 200..300 -> AdCard.createHolder(parent, viewType, promoInfo) ?: throw IllegalStateException("AD Card create view holder return null")
            // Most branches below call a static holder factory on the same class that createCard
            // instantiates for that view type. The factory's name varies by class (create,
            // createHolder, createViewHolder or createCard), so check the card class before
            // changing a call.
            CardTypes2.largeCover() -> LargeCoverCard.create(parent)
            CardTypes2.largeCoverV2() -> LargeCoverV2Card.create(parent)
            CardTypes2.largeCoverV2Creator() -> LargeCoverV2Creator.createHolder(parent)
            CardTypes2.largeCoverV3Creator() -> LargeCoverV3Creator.createHolder(parent)
            CardTypes2.largeCoverV3() -> LargeCoverV3Card.createViewHolder(parent)
            CardTypes2.largeCoverV1() -> LargeCoverV1Card.createViewHolder(parent)
            CardTypes2.smallCoverV2() -> SmallCoverV2Card.createViewHolder(parent)
            CardTypes2.smallCoverV2New() -> SmallCoverV2NewCard.createViewHolder(parent)
            CardTypes2.smallCoverV3() -> SmallCoverV3Card.createViewHolder(parent)
            CardTypes2.smallCoverV3Creator() -> SmallCoverV3Creator.createViewHolder(parent)
            CardTypes2.smallCoverV1() -> SmallCoverCard.createViewHolder(parent)
            CardTypes2.smallCoverV4New() -> SmallCoverV4NewCreator.createViewHolder(parent)
            CardTypes2.smallCoverV6() -> SmallCoverV6Card.createViewHolder(parent)
            CardTypes2.smallCoverAI() -> SmallCoverV7Card.createViewHolder(parent)
            CardTypes2.smallCoverV8() -> SmallCoverCard2.createViewHolder(parent)
            CardTypes2.smallCoverV9() -> SmallCoverV9Card.createViewHolder(parent)
            CardTypes2.smallCoverV9New() -> SmallCoverV9NewCard.createViewHolder(parent)
            CardTypes2.middleCoverV1() -> MiddleCoverCard.createViewHolder(parent)
            CardTypes2.middleCoverV2() -> MiddleCoverV2Card.createViewHolder(parent)
            CardTypes2.middleCoverV2New() -> MiddleCoverV2NewCard.createViewHolder(parent)
            CardTypes2.middleCoverV3() -> MiddleCoverV3Card.createViewHolder(parent)
            CardTypes2.topicV1() -> HotTopicCard.create(parent)
            CardTypes2.topStick() -> TopStickCard.create(parent)
            CardTypes2.paragraph() -> ParagraphCard.createHolder(parent)
            CardTypes2.titleBarV1() -> TitleBarCard.createHolder(parent)
            CardTypes2.entrance() -> EntranceCard.create(parent)
            CardTypes2.fallback() -> FallbackCard.create(parent)
            CardTypes2.doubleBannerV1() -> DoubleBanner34Card.createViewHolder(parent)
            CardTypes2.doubleBannerV1New() -> DoubleBanner34NewCard.createViewHolder(parent)
            CardTypes2.singleBannerV16() -> SingleBanner21Card.createViewHolder(parent)
            CardTypes2.doubleBannerV16() -> DoubleBanner21Card.createViewHolder(parent)
            CardTypes2.doubleBannerV16New() -> DoubleBanner21NewCard.createViewHolder(parent)
            CardTypes2.promoIndexSign() -> PromoIndexSignCard.createViewHolder(parent)
            CardTypes2.promoIndexSignV2() -> PromoIndexSignV2Card.createViewHolder(parent)
            CardTypes2.coverOnly2New() -> CoverOnlyV2NewCard.create(parent)
            CardTypes2.smallCoverV2Action() -> SmallCoverV2ActionCard.create(parent)
            // These three view types share the ThreeItemHCard holder factory and differ only in
            // which method is called.
            CardTypes2.threeItemH() -> ThreeItemHCard.createH1(parent)
            CardTypes2.threeItemHV2New() -> ThreeItemHCard.createH2(parent)
            CardTypes2.threeItemHV2New2() -> ThreeItemHCard.createH2New(parent)
            CardTypes2.dislike1() -> SingleRowDislikeCard.createViewHolder(parent)
            CardTypes2.indexFeedDislikeV2() -> IndexFeedDislikeV2Card.createViewHolder(parent)
            CardTypes2.indexFeedDislikeV2New() -> IndexFeedDislikeV2NewCard.createViewHolder(parent)
            CardTypes2.dislike3() -> DislikeV3Card.create(parent)
            CardTypes2.dislike4() -> DislikeV4Card.create(parent)
            CardTypes2.dislike4New() -> DislikeV4NewCard.create(parent)
            CardTypes2.dislike5() -> DislikeV5Card.create(parent)
            CardTypes2.dislikeOld() -> DislikeCard.create(parent)
            // These three view types share ThreeItemCard for their holders, selected by method,
            // while createCard builds a different card class for each.
            CardTypes2.threeItemV1H1() -> ThreeItemCard.createV1(parent)
            CardTypes2.threeItemGoTo() -> ThreeItemCard.createV2(parent)
            CardTypes2.threeItemBadge() -> ThreeItemCard.createV2New(parent)
            CardTypes2.indexFeedTipsV1() -> PromoIndexPullTipsCard.createHolder(parent)
            CardTypes2.indexFeedTipsV2() -> PromoIndexPullTipsV2Card.createHolder(parent)
            CardTypes2.indexFeedTipsAlt() -> PromoIndexPullTipsV2Card.createHolder(parent)
            CardTypes2.threeCoverH() -> ThreeCoverHV3Card.createViewHolder(parent)
            CardTypes2.liveRcmd() -> LiveUpRcmdCard.create(parent)
            CardTypes2.twoItemV2Simple() -> TwoItemV2Card.create(parent)
            CardTypes2.twoItemV2ExpBannerRcmd() -> TwoItemCardFactory.create(parent)
            CardTypes2.threeItemHV4() -> ThreeItemHV4Card.createViewHolder(parent)
            CardTypes2.upRcmdCover() -> UpRcmdCoverCard.create(parent)
            CardTypes2.twoItemH() -> TwoItemHV1Card.create(parent)
            CardTypes2.smallCoverV5() -> SmallCoverV5Card.createViewHolder(parent)
            CardTypes2.largeCoverV5() -> LargeCoverDynamicCard.createHolder(parent)
            CardTypes2.onePicV2() -> OnePicV2Card.createHolder(parent)
            CardTypes2.onePicV2Simple() -> OnePicV2NewCard.createHolder(parent)
            CardTypes2.threePicV1() -> ThreePicV1Card.createHolder(parent)
            CardTypes2.smallThreeCover() -> SmallThreeCoverCard.createHolder(parent)
            CardTypes2.smallThreeCoverV2() -> SmallThreeCoverNewCard.createHolder(parent)
            CardTypes2.options() -> OptionsV1Card.createHolder(parent)
            CardTypes2.options2() -> OptionsV2Card.createHolder(parent)
            CardTypes2.options2New() -> OptionsV2NewCard.createHolder(parent)
            CardTypes2.selectCard() -> SelectCard.createHolder(parent)
            CardTypes2.selection() -> SelectItemBinder.create(parent)
            CardTypes2.noMoreFeed() -> NoMoreFeedCard.create(parent)
            CardTypes2.hotNoMoreFeed() -> HotNoMoreFeedCard.create(parent)
            CardTypes2.threeItemHV5() -> ThreeItemHV5Card.create(parent)
            // This factory is named createCard, but it takes the parent ViewGroup and its result
            // is used as the view holder.
            CardTypes2.threeItemAllV2() -> ThreeItemAllV2Card.createCard(parent)
            CardTypes2.vipCard() -> VipCardFactory.create(parent)
            CardTypes2.smallCoverCV1Binder() -> SmallCoverCV1Binder.create(parent)
            CardTypes2.smallCoverCV2Binder() -> SmallCoverCV2Binder.create(parent)
            CardTypes2.smallCoverCV2Card() -> SmallCoverCV2Card.createViewHolder(parent)
            else -> DynamicCard.createHolder(parent, viewType, layoutId)
        }
    }
}
