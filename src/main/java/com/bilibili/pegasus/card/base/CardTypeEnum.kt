package com.bilibili.pegasus.card.base

import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.BannerListItem
import com.bilibili.pegasus.api.modelv2.CoverOnlyItem
import com.bilibili.pegasus.api.modelv2.EntranceItem
import com.bilibili.pegasus.api.modelv2.HotTopicItem
import com.bilibili.pegasus.api.modelv2.MiddleCoverItem
import com.bilibili.pegasus.api.modelv2.MiddleCoverV3Item
import com.bilibili.pegasus.api.modelv2.OnePicV1Item
import com.bilibili.pegasus.api.modelv2.OnePicV3Item
import com.bilibili.pegasus.api.modelv2.OptionsItem
import com.bilibili.pegasus.api.modelv2.ParagraphItem
import com.bilibili.pegasus.api.modelv2.SelectItem
import com.bilibili.pegasus.api.modelv2.SmallCoverCV1Item
import com.bilibili.pegasus.api.modelv2.SmallCoverCV2Item
import com.bilibili.pegasus.api.modelv2.SmallCoverV2Item
import com.bilibili.pegasus.api.modelv2.SmallCoverV9Item

/**
 * The native card types whose JSON the parsers read: each with its view type (one of CardTypes2's)
 * and the item class that its JSON is cast to.
 */
enum class CardTypeEnum(val viewType: Int, val impl: Class<out BasicIndexItem>) {
    SMALL_COVER_V2(CardTypes2.smallCoverV2(), SmallCoverV2Item::class.java),
    SMALL_COVER_V2_NEW(CardTypes2.smallCoverV2New(), SmallCoverV2Item::class.java),
    SMALL_COVER_V9(CardTypes2.smallCoverV9(), SmallCoverV9Item::class.java),
    SMALL_COVER_V9_NEW(CardTypes2.smallCoverV9New(), SmallCoverV9Item::class.java),
    SMALL_COVER_CV1(CardTypes2.smallCoverCV1Binder(), SmallCoverCV1Item::class.java),
    SMALL_COVER_CV2(CardTypes2.smallCoverCV2Binder(), SmallCoverCV2Item::class.java),
    MIDDLE_COVER_V1(CardTypes2.middleCoverV1(), MiddleCoverItem::class.java),
    MIDDLE_COVER_V2(CardTypes2.middleCoverV2(), MiddleCoverItem::class.java),
    MIDDLE_COVER_V2_NEW(CardTypes2.middleCoverV2New(), MiddleCoverItem::class.java),
    MIDDLE_COVER_V3(CardTypes2.middleCoverV3(), MiddleCoverV3Item::class.java),
    LARGE_COVER_V5(CardTypes2.largeCoverV5(), OnePicV1Item::class.java),
    ONE_PIC_V2(CardTypes2.onePicV2(), OnePicV3Item::class.java),
    ONE_PIC_V2_NEW(CardTypes2.onePicV2Simple(), OnePicV3Item::class.java),
    HOT_TOPIC(CardTypes2.topicV1(), HotTopicItem::class.java),
    PARAGRAPH(CardTypes2.paragraph(), ParagraphItem::class.java),
    ENTRANCE(CardTypes2.entrance(), EntranceItem::class.java),
    COVER_ONLY_V2_NEW(CardTypes2.coverOnly2New(), CoverOnlyItem::class.java),
    SIGN(CardTypes2.promoIndexSign(), CoverOnlyItem::class.java),
    SIGN_V2(CardTypes2.promoIndexSignV2(), CoverOnlyItem::class.java),
    BANNER_FALLBACK(CardTypes2.fallback(), BannerListItem::class.java),
    BANNER_DOUBLE_V1(CardTypes2.doubleBannerV1(), BannerListItem::class.java),
    BANNER_DOUBLE_V1_NEW(CardTypes2.doubleBannerV1New(), BannerListItem::class.java),
    BANNER_SINGLE_V16(CardTypes2.singleBannerV16(), BannerListItem::class.java),
    BANNER_DOUBLE_V16(CardTypes2.doubleBannerV16(), BannerListItem::class.java),
    BANNER_DOUBLE_V16_NEW(CardTypes2.doubleBannerV16New(), BannerListItem::class.java),
    OPTIONS_V1(CardTypes2.options(), OptionsItem::class.java),
    OPTIONS_V2(CardTypes2.options2(), OptionsItem::class.java),
    OPTIONS_V2_NEW(CardTypes2.options2New(), OptionsItem::class.java),
    SELECT(CardTypes2.selectCard(), SelectItem::class.java),
    SELECTION(CardTypes2.selection(), SelectItem::class.java),
    PULL_TIP_V1(CardTypes2.indexFeedTipsV1(), BasicIndexItem::class.java),
    PULL_TIP_V2(CardTypes2.indexFeedTipsV2(), BasicIndexItem::class.java),
    PULL_TIP_V2_NEW(CardTypes2.indexFeedTipsAlt(), BasicIndexItem::class.java),
    NO_MORE(CardTypes2.noMoreFeed(), BasicIndexItem::class.java),
    HOT_NO_MORE(CardTypes2.hotNoMoreFeed(), BasicIndexItem::class.java);
}
