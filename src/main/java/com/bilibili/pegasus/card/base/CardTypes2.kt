package com.bilibili.pegasus.card.base

/**
 * The feed's native card types. A card's view type is the hash code of its card_type name, the
 * same id that the parsers set from each card's JSON (card_type.hashCode()); CardFactory builds a
 * card and its holder for each. Some types are read under a second name by the cards themselves:
 * those names give the same id. getCardType gives the item class that a type's JSON is read into.
 */
object CardTypes2 {

    private fun id(cardType: String) = cardType.hashCode()

    @JvmStatic fun largeCover() = id("large_cover")
    @JvmStatic fun largeCoverV1() = id("large_cover_v1")
    @JvmStatic fun largeCoverV2() = id("large_cover_v2")
    @JvmStatic fun largeCoverV2Creator() = id("large_cover_v2_creator")
    @JvmStatic fun largeCoverV3() = id("large_cover_v3")
    @JvmStatic fun largeCoverV3Creator() = id("large_cover_v3_creator")
    @JvmStatic fun largeCoverV5() = id("large_cover_v5")
    @JvmStatic fun smallCoverV1() = id("small_cover_v1")
    @JvmStatic fun smallCoverV2() = id("small_cover_v2")
    @JvmStatic fun smallCoverV2New() = id("small_cover_v2_new")
    @JvmStatic fun smallCoverV2Action() = id("small_cover_v2_action")
    @JvmStatic fun smallCoverV3() = id("small_cover_v3")
    @JvmStatic fun smallCoverV3Creator() = id("small_cover_v3_creator")
    @JvmStatic fun smallCoverV4() = id("small_cover_v4")
    @JvmStatic fun smallCoverV4New() = id("small_cover_v4_new")
    @JvmStatic fun smallCoverV5() = id("small_cover_v5")
    @JvmStatic fun smallCoverV6() = id("small_cover_v6")
    @JvmStatic fun smallCoverAI() = id("small_cover_ai")
    @JvmStatic fun smallCoverV8() = id("small_cover_v8")
    @JvmStatic fun smallCoverV9() = id("small_cover_v9")
    @JvmStatic fun smallCoverV9New() = id("small_cover_v9_new")
    @JvmStatic fun smallCoverCV1Binder() = id("small_cover_cv1")
    @JvmStatic fun smallCoverCV2Binder() = id("small_cover_cv2")
    @JvmStatic fun smallCoverCV2Card() = id("small_cover_cv2_new")
    @JvmStatic fun middleCoverV1() = id("middle_cover_v1")
    @JvmStatic fun middleCoverV2() = id("middle_cover_v2")
    @JvmStatic fun middleCoverV2New() = id("middle_cover_v2_new")
    @JvmStatic fun middleCoverV3() = id("middle_cover_v3")
    @JvmStatic fun topicV1() = id("hot_topic")
    @JvmStatic fun topStick() = id("top_stick")
    @JvmStatic fun paragraph() = id("paragraph")
    @JvmStatic fun titleBarV1() = id("title_bar")
    @JvmStatic fun entrance() = id("entrance")
    @JvmStatic fun fallback() = id("banner_fallback")
    @JvmStatic fun doubleBannerV1() = id("banner_double_v1")
    @JvmStatic fun doubleBannerV1New() = id("banner_double_v1_new")
    @JvmStatic fun singleBannerV16() = id("banner_single_v16")
    @JvmStatic fun singleBanner34() = id("banner_single_v1")
    @JvmStatic fun doubleBannerV16() = id("banner_double_v16")
    @JvmStatic fun doubleBannerV16New() = id("banner_double_v16_new")
    @JvmStatic fun promoIndexSign() = id("sign")
    @JvmStatic fun promoIndexSignV2() = id("sign_v2")
    @JvmStatic fun coverOnly2New() = id("cover_only_v2_new")
    @JvmStatic fun threeItemH() = id("three_item_h_v1")
    @JvmStatic fun threeItemHV2New() = id("three_item_h_v2")
    @JvmStatic fun threeItemHV2New2() = id("three_item_h_v2_new")
    @JvmStatic fun threeItemHV4() = id("three_item_h_v4")
    @JvmStatic fun threeItemHV5() = id("three_item_h_v5")
    @JvmStatic fun threeItemV1H1() = id("three_item_v1")
    @JvmStatic fun threeItemGoTo() = id("three_item_v1_goto")
    @JvmStatic fun threeItemBadge() = id("three_item_v1_badge")
    @JvmStatic fun threeItemAllV2() = id("three_item_all_v2")
    @JvmStatic fun dislike1() = id("dislike_v1")
    @JvmStatic fun indexFeedDislikeV2() = id("dislike_v2")
    @JvmStatic fun indexFeedDislikeV2New() = id("dislike_v2_new")
    @JvmStatic fun dislike3() = id("dislike_v3")
    @JvmStatic fun dislike4() = id("dislike_v4")
    @JvmStatic fun dislike4New() = id("dislike_v4_new")
    @JvmStatic fun dislike5() = id("dislike_v5")
    @JvmStatic fun dislikeOld() = id("dislike_v5_new")
    @JvmStatic fun indexFeedTipsV1() = id("pull_tip_v1")
    @JvmStatic fun indexFeedTipsV2() = id("pull_tip_v2")
    @JvmStatic fun indexFeedTipsAlt() = id("pull_tip_v2_new")
    @JvmStatic fun threeCoverH() = id("three_cover_h_v3")
    @JvmStatic fun liveRcmd() = id("live_up_rcmd")
    @JvmStatic fun twoItemV2Simple() = id("two_item_v2")
    @JvmStatic fun twoItemV2ExpBannerRcmd() = id("two_item_v2_banner")
    @JvmStatic fun twoItemH() = id("two_item_h_v1")
    @JvmStatic fun upRcmdCover() = id("up_rcmd_cover")
    @JvmStatic fun onePicV2() = id("one_pic_v2")
    @JvmStatic fun onePicV2Simple() = id("one_pic_v2_new")
    @JvmStatic fun threePicV1() = id("three_pic_v1")
    @JvmStatic fun smallThreeCover() = id("small_three_cover")
    @JvmStatic fun smallThreeCoverV2() = id("small_three_cover_v2")
    @JvmStatic fun options() = id("options_v1")
    @JvmStatic fun options2() = id("options_v2")
    @JvmStatic fun options2New() = id("options_v2_new")
    @JvmStatic fun selectCard() = id("select")
    @JvmStatic fun selection() = id("selection")
    @JvmStatic fun noMoreFeed() = id("no_more")
    @JvmStatic fun hotNoMoreFeed() = id("hot_no_more")
    @JvmStatic fun vipCard() = id("vip")

    /** A full-width card (the large covers), whose menu keeps the list's edge margin. */
    @JvmStatic
    fun isCardType(viewType: Int) = viewType == largeCover() || viewType == largeCoverV1() || viewType == largeCoverV2()
            || viewType == largeCoverV2Creator() || viewType == largeCoverV3() || viewType == largeCoverV3Creator() || viewType == largeCoverV5()

    /** A small recommended card of the two-column list. */
    @JvmStatic
    fun isRcmdCardType(viewType: Int) = viewType == smallCoverV2() || viewType == smallCoverV2New() || viewType == smallCoverV3()
            || viewType == smallCoverV3Creator() || viewType == smallCoverV4New() || viewType == smallCoverV9()

    /** A native type: CardFactory builds it without the feed template, so it needs none. */
    @JvmStatic
    fun isBypassAvailable(viewType: Int) = getCardType(viewType) != null

    /** A native type that spans the row: every native type but the small covers, which share it. */
    @JvmStatic
    fun isBypassVisible(viewType: Int) = getCardType(viewType)?.name?.startsWith("SMALL_") == false

    @JvmStatic
    fun isBypassAd(viewType: Int) = isBypassAvailable(viewType)

    @JvmStatic
    fun isBypassRank(viewType: Int) = isBypassAvailable(viewType)

    /** An ad card (view types 200..300, as CardFactory builds them). */
    @JvmStatic
    fun isSpecialType(viewType: Int) = viewType in 200..300

    /** The sign-in cards. */
    @JvmStatic
    fun isLoginType(viewType: Int) = viewType == promoIndexSign() || viewType == promoIndexSignV2()

    /** The native type of a view type, with the item class its JSON is read into; null if none. */
    @JvmStatic
    fun getCardType(viewType: Int): CardTypeEnum? = CardTypeEnum.values().firstOrNull { it.viewType == viewType }

    /**
     * The banner card types by the page each banner gets: an image with the ad label (the first
     * banner layouts) or an image with its info (the new layouts, and the fallback).
     */
    object CardTypeIds {
        @JvmStatic fun bannerLabelTypeA() = doubleBannerV1()
        @JvmStatic fun bannerLabelTypeB() = singleBannerV16()
        @JvmStatic fun bannerLabelTypeC() = doubleBannerV16()
        @JvmStatic fun bannerInfoTypeA() = doubleBannerV1New()
        @JvmStatic fun bannerInfoTypeB() = doubleBannerV16New()
        @JvmStatic fun bannerInfoTypeC() = fallback()
        /** The three-item card whose avatars are large (rounder corners). */
        @JvmStatic fun largeAvatarType() = threeItemHV2New2()
        /** The card that an operation tab sets apart from the one above it: a section's title bar. */
        @JvmStatic fun spacedViewType() = titleBarV1()
    }
}
