/*
 * Maps an ad card's numeric type and the feed item's card-version flags to one of the view-type
 * constants, and sorts those constants into overlapping sets through four switch-based predicates.
 * resolveViewType picks the holder type, and resolveDislikeViewType runs it and then uses the
 * predicates to pick a matching dislike type. The static initializer registers the predicates with
 * the AdCardTypeManager singleton. That happens only when this class is initialized, such as on
 * the first call to one of its static methods. Reading its int constants from other classes does
 * not trigger it, since Java inlines compile-time constants.
 */
package com.bilibili.ad.adview.feed;

import android.support.annotation.NonNull;

import app.player.AdCardTypeChecker;
import app.player.AdCardTypeManager;

import com.bilibili.ad.adview.feed.model.FeedItem;
import com.bilibili.adcommon.basic.model.Card;

public class FeedAdCardTypes {
    /**
     * The three flags are tested in a fixed order, so useV1Card wins over useV2Card, which wins
     * over useV2NewCard. When no flag is set, or cardType is not 1, 2, 3, 7, 20, 26 or 27, the
     * result stays FEED_AD_NONE (300). Example: cardType 2 with useV1Card true and useLitterCard
     * false gives FEED_AD_WEB_NEW (204), and with useLitterCard true it gives FEED_AD_WEB_OLD
     * (203).
     */
    public static int resolveViewType(@NonNull FeedItem item, @NonNull Card card) {
        int feedAdHolderViewType = FeedAdCardTypes.FEED_AD_NONE;

        boolean useV1Card = item.useV1Card();
        boolean useV2Card = item.useV2Card();
        boolean useV2NewCard = item.useV2NewCard();

        switch (card.cardType) {
            case 1:
                if (useV1Card) {
                    // Only the v1 branch of card types 1, 2, 3 and 7 looks at useLitterCard,
                    // choosing the OLD constant when it is true and the NEW one otherwise.
                    feedAdHolderViewType = card.useLitterCard() ? FeedAdCardTypes.FEED_AD_VIDEO_OLD
                            : FeedAdCardTypes.FEED_AD_VIDEO_NEW;
                } else if (useV2Card) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_VIDEO_NEW_V2;
                } else if (useV2NewCard) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_VIDEO_NEW_V2_NEW;
                }
                break;

            case 2:
                if (useV1Card) {
                    feedAdHolderViewType = card.useLitterCard() ? FeedAdCardTypes.FEED_AD_WEB_OLD
                            : FeedAdCardTypes.FEED_AD_WEB_NEW;
                } else if (useV2Card) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_WEB_NEW_V2;
                } else if (useV2NewCard) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_WEB_NEW_V2_NEW;
                }
                break;

            case 3:
                if (useV1Card) {
                    feedAdHolderViewType = card.useLitterCard() ? FeedAdCardTypes.FEED_AD_WEBS_OLD
                            : FeedAdCardTypes.FEED_AD_WEBS_NEW;
                } else if (useV2Card) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_WEBS_NEW_V2;
                } else if (useV2NewCard) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_WEBS_NEW_V2_NEW;
                }
                break;

            case 7:
                if (useV1Card) {
                    feedAdHolderViewType = card.useLitterCard() ? FeedAdCardTypes.FEED_AD_LARGE_OLD
                            : FeedAdCardTypes.FEED_AD_LARGE_NEW;
                } else if (useV2Card) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_LARGE_NEW_V2;
                } else if (useV2NewCard) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_LARGE_NEW_V2_NEW;
                }
                break;

            case 20:
                if (useV1Card) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_BRAND;
                } else if (useV2Card) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_BRAND_V2;
                } else if (useV2NewCard) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_BRAND_V2_NEW;
                }
                break;

            case 26:
                if (useV1Card) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_TYPE26;
                } else if (useV2Card) {
                    // Under both v2 layouts card type 26 has no constants of its own and reuses
                    // the card type 3 WEBS ones.
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_WEBS_NEW_V2;
                } else if (useV2NewCard) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_WEBS_NEW_V2_NEW;
                }
                break;

            case 27:
                if (useV1Card) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_TYPE27_V1;
                } else if (useV2Card) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_TYPE27;
                } else if (useV2NewCard) {
                    feedAdHolderViewType = FeedAdCardTypes.FEED_AD_TYPE27_NEW;
                }
                break;
        }

        return feedAdHolderViewType;
    }

    /**
     * The result depends only on which sets the resolved view type falls in. Traced: WEB_OLD 203
     * is v1-cancelable, giving DISLIKE_OLD 219. WEB_NEW_V2 205 is neither v1 nor new and is
     * player-enabled, giving DISLIKE_NEW 220, while VIDEO_NEW_V2 202 is not player-enabled and
     * gives DISLIKE_NEW_V2 221. WEB_NEW_V2_NEW 223 gives DISLIKE_NEW_V2_NEW 228, and
     * VIDEO_NEW_V2_NEW 222 gives DISLIKE_NEW_V2_V2 229. FEED_AD_NONE 300 is in no set and falls to
     * 221.
     */
    public static int resolveDislikeViewType(@NonNull FeedItem item, @NonNull Card card) {
        int cardType = resolveViewType(item, card);
        if (isCancelableV1Type(cardType)) {
            return FeedAdCardTypes.FEED_AD_DISLIKE_OLD;
        } else if (!isNewCardType(cardType)) {
            return isPlayerEnabledType(cardType) ? FeedAdCardTypes.FEED_AD_DISLIKE_NEW
                    : FeedAdCardTypes.FEED_AD_DISLIKE_NEW_V2;
        } else {
            return isPlayerEnabledType(cardType) ? FeedAdCardTypes.FEED_AD_DISLIKE_NEW_V2_NEW
                    : FeedAdCardTypes.FEED_AD_DISLIKE_NEW_V2_V2;
        }
    }

    /**
     * The view-type values must stay distinct, because the predicates below and the holder factory
     * use them as switch case labels, where a duplicate would not compile. FEED_AD_NONE sits apart
     * at 300, and every other constant lies between 200 and 229.
     */
    public static final int FEED_AD_NONE = 300;
    public static final int FEED_AD_TYPE27_V1 = 215;

    public static final int FEED_AD_TYPE26 = 214;
    public static final int FEED_AD_TYPE27 = 216;
    public static final int FEED_AD_DISLIKE_OLD = 219;
    public static final int FEED_AD_DISLIKE_NEW = 220;
    public static final int FEED_AD_DISLIKE_NEW_V2 = 221;

    public static final int FEED_AD_VIDEO_OLD = 200;
    public static final int FEED_AD_VIDEO_NEW = 201;
    public static final int FEED_AD_WEB_OLD = 203;
    public static final int FEED_AD_WEB_NEW = 204;
    public static final int FEED_AD_WEBS_OLD = 206;
    public static final int FEED_AD_WEBS_NEW = 207;
    public static final int FEED_AD_LARGE_OLD = 209;
    public static final int FEED_AD_LARGE_NEW = 210;
    public static final int FEED_AD_BRAND = 212;

    //feed ad card view-holder v2
    public static final int FEED_AD_VIDEO_NEW_V2= 202;
    public static final int FEED_AD_WEB_NEW_V2 = 205;
    public static final int FEED_AD_WEBS_NEW_V2 = 208;
    public static final int FEED_AD_LARGE_NEW_V2 = 211;
    public static final int FEED_AD_BRAND_V2 = 213;

    //feed ad card view-holder v2_new
    public static final int FEED_AD_VIDEO_NEW_V2_NEW = 222;
    public static final int FEED_AD_WEB_NEW_V2_NEW = 223;
    public static final int FEED_AD_WEBS_NEW_V2_NEW = 224;
    public static final int FEED_AD_LARGE_NEW_V2_NEW = 225;
    public static final int FEED_AD_BRAND_V2_NEW = 226;

    public static final int FEED_AD_TYPE27_NEW = 227;
    public static final int FEED_AD_DISLIKE_NEW_V2_NEW = 228;
    public static final int FEED_AD_DISLIKE_NEW_V2_V2 = 229;

    static {
        // The anonymous checker forwards each call to the same-named static method, so the
        // manager's answers match the switch lists in this class.
        AdCardTypeManager.getInstance().setChecker(new AdCardTypeChecker() {
            @Override
            public boolean isCancelableV1Type(int cardType) {
                return FeedAdCardTypes.isCancelableV1Type(cardType);
            }

            @Override
            public boolean isPlayerEnabledType(int cardType) {
                return FeedAdCardTypes.isPlayerEnabledType(cardType);
            }

            @Override
            public boolean isNewCardType(int cardType) {
                return FeedAdCardTypes.isNewCardType(cardType);
            }

            @Override
            public boolean isNewNoCancelType(int cardType) {
                return FeedAdCardTypes.isNewNoCancelType(cardType);
            }
        });
    }

    /**
     * Every defined constant returns true except VIDEO_NEW_V2 (202), VIDEO_NEW_V2_NEW (222),
     * WEBS_NEW_V2 (208), WEBS_NEW_V2_NEW (224), TYPE27_V1, DISLIKE_NEW_V2, DISLIKE_NEW_V2_V2 and
     * FEED_AD_NONE. Any unknown value also returns false.
     */
    public static boolean isPlayerEnabledType(int cardType) {
        switch (cardType) {
            case FEED_AD_VIDEO_OLD:
            case FEED_AD_VIDEO_NEW:
            case FEED_AD_WEB_OLD:
            case FEED_AD_WEB_NEW:

            case FEED_AD_WEB_NEW_V2:
            case FEED_AD_LARGE_NEW_V2:
            case FEED_AD_BRAND_V2:

            case FEED_AD_WEB_NEW_V2_NEW:
            case FEED_AD_LARGE_NEW_V2_NEW:
            case FEED_AD_BRAND_V2_NEW:

            case FEED_AD_TYPE26:
            case FEED_AD_WEBS_OLD:
            case FEED_AD_WEBS_NEW:
            case FEED_AD_LARGE_OLD:
            case FEED_AD_LARGE_NEW:
            case FEED_AD_BRAND:
            case FEED_AD_TYPE27:

            case FEED_AD_DISLIKE_OLD:
            case FEED_AD_DISLIKE_NEW:

            case FEED_AD_TYPE27_NEW:
            case FEED_AD_DISLIKE_NEW_V2_NEW:

                return true;

            default:
                return false;
        }
    }

    /**
     * The set is the ten v1 holder types from resolveViewType plus DISLIKE_OLD. TYPE27_V1 (215) is
     * also a v1 result but is not listed, so it counts as not cancelable.
     */
    public static boolean isCancelableV1Type(int cardType) {
        switch (cardType) {
            case FEED_AD_VIDEO_OLD:
            case FEED_AD_VIDEO_NEW:
            case FEED_AD_WEB_OLD:
            case FEED_AD_WEB_NEW:
            case FEED_AD_WEBS_OLD:
            case FEED_AD_WEBS_NEW:
            case FEED_AD_LARGE_OLD:
            case FEED_AD_LARGE_NEW:
            case FEED_AD_BRAND:
            case FEED_AD_TYPE26:

            case FEED_AD_DISLIKE_OLD:
                return true;

            default:
                return false;
        }
    }

    /**
     * Covers every type the useV2NewCard branch of resolveViewType produces, plus the two dislike
     * types resolveDislikeViewType returns for those cards. FeedAdDelegate treats this set,
     * together with the v1-cancelable set, as cancelable.
     */
    public static boolean isNewCardType(int cardType) {
        switch (cardType) {
            case FEED_AD_VIDEO_NEW_V2_NEW:
            case FEED_AD_WEB_NEW_V2_NEW:
            case FEED_AD_WEBS_NEW_V2_NEW:
            case FEED_AD_LARGE_NEW_V2_NEW:
            case FEED_AD_BRAND_V2_NEW:

            case FEED_AD_TYPE27_NEW:
            case FEED_AD_DISLIKE_NEW_V2_NEW:
            case FEED_AD_DISLIKE_NEW_V2_V2:

                return true;

            default:
                return false;
        }
    }

    /**
     * Its members are exactly the types that are both new card types and player-enabled, so
     * changing either of those lists without this one breaks that match.
     */
    public static boolean isNewNoCancelType(int cardType) {  //得分流型不可取消
        switch (cardType) {
            case FEED_AD_WEB_NEW_V2_NEW:
            case FEED_AD_LARGE_NEW_V2_NEW:
            case FEED_AD_BRAND_V2_NEW:
            case FEED_AD_TYPE27_NEW:
            case FEED_AD_DISLIKE_NEW_V2_NEW:

                return true;
            default:
                return false;
        }
    }
}
