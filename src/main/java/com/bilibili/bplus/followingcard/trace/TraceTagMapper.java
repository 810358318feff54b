/*
 * Turns numeric card and page-tab types into the string labels used in trace reports. typeToString
 * covers card types, repostTypeName and originTypeName derive labels from a FollowingCard's repost
 * state and original type, and pageTabCode and pageTabName map a page-tab type to a numeric code
 * or a name. pageTabCode is the only method with a side effect: on some paths it bumps the
 * sub-page counter in FollowingDuration.
 */
package com.bilibili.bplus.followingcard.trace;

import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.trace.util.FollowingDuration;

public class TraceTagMapper {

    /**
     * Unknown types, including 0, give an empty string; 32 and 0x200 (512) share "bangumi", and
     * 4200 and 4201 share "liveshare".
     */
    public static String typeToString(int type) {
        String result;
        switch (type) {
            case 1:
                result = "share";
                break;
            case 2:
                result = "ywh";
                break;
            case 4:
                result = "text";
                break;
            case 8:
                result = "video";
                break;
            case 16:
                result = "vc";
                break;
            case 32:
            case 0x200:
                result = "bangumi";
                break;
            case 64:
                result = "article";
                break;
            case 0x80:
                result = "live";
                break;
            case 0x100:
                result = "music";
                break;
            case 0x0800:
                result = "H5";
                break;
            case 0x0801:
                result = "comic_section";
                break;
            case 0x1002:
                result = "movie";
                break;
            case 0x1003:
                result = "tv";
                break;
            case 0x1005:
                result = "documentary";
                break;
            case 4200:
            case 4201:
                result = "liveshare";
                break;
            case 4300:
                result = "playlist";
                break;
            case 4301:
                result = "ads";
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * card must be non-null. Non-repost cards give an empty string; for reposts, original types
     * 2048 and 2049 give "general" where typeToString would give "H5" and "comic_section".
     */
    public static String repostTypeName(FollowingCard card) {
        String result = "";
        if (card.isRepostCard()) {
            if (card.getOriginalType() == 2048
                    || card.getOriginalType() == 2049) {
                result = "general";
            } else {
                result = typeToString(card.getOriginalType());
            }
        }
        return result;
    }

    /**
     * card must be non-null. For reposts the original type is ignored: the result is "share"
     * unless isOriginShare is true and card.originShare() also holds, which gives "origin_share".
     * Non-reposts map types 1, 2, 4, 4200, 4201 and 4301 as typeToString does and everything else
     * to "general".
     */
    public static String originTypeName(FollowingCard card, boolean isOriginShare) {
        String result;
        if (card.isRepostCard()) {
            if (isOriginShare) {
                result = card.originShare() ? "origin_share" : "share";
            } else {
                result = "share";
            }

        } else {
            switch (card.getOriginalType()) {
                case 1:
                    result = "share";
                    break;
                case 2:
                    result = "ywh";
                    break;
                case 4:
                    result = "text";
                    break;
                case 4200:
                case 4201:
                    result = "liveshare";
                    break;
                case 4301:
                    result = "ads";
                    break;
                default:
                    result = "general";
                    break;
            }
        }
        return result;
    }

    /**
     * The checks run top to bottom and the first match wins, so the recommend-card test applies
     * only to types not matched above it: a recommend card with type 0, 6, 1, 4, 14 or 2 keeps
     * that type's code, while one with type 7 gets "14" instead of "19". card may be null, in
     * which case the recommend and city checks are skipped.
     */
    public static String pageTabCode(int pageTabType, FollowingCard card) {
        String result;
        if (pageTabType == 0)
            result = "10";
        else if (pageTabType == 6)
            result = "14";
        else if (pageTabType == 1)
            result = "12";
        else if (pageTabType == 4)
            result = "15";
        else if (pageTabType == 14)
            result = "25";
        else if (pageTabType == 2)
            result = "18";
        else if (card != null && card.isRecommendCard()) {
            // Counts a sub-page visit for the duration report before returning "14".
            FollowingDuration.INSTANCE.onSubPage();
            result = "14";
        } else if (pageTabType == 7)
            result = "19";
        else if (pageTabType == 16)
            result = "20";
        else if (pageTabType == 8)
            result = "21";
        else if (pageTabType == 10 && card != null
                && ("city".equals(card.commonTracemsg2) || "country".equals(card.commonTracemsg2)))
            result = "23";
        else if (pageTabType == 10)
            result = "22";
        else if (pageTabType == 9)
            result = "24";
        else if (pageTabType == 12) {
            result = "26";
        } else if (pageTabType == 13) {
            result = "27";
        } else if (pageTabType == 28) {
            result = "28";
        } else {
            // Any unmatched type counts a sub-page visit and falls back to the same code as type
            // 0.
            FollowingDuration.INSTANCE.onSubPage();
            result = "10";
        }
        return result;
    }

    /**
     * Unlike pageTabCode, this has no side effects and never checks for a recommend card; unknown
     * types give "0".
     */
    public static String pageTabName(int pageTabType, @Nullable FollowingCard card) {
        String result;
        switch (pageTabType) {
            case 0:
                result = "sum";
                break;
            case 1:
                result = "space";
                break;
            case 2:
                result = "detail";
                break;
            case 3:
                result = "video";
                break;
            case 4:
                result = "topic";
                break;
            case 6:
                result = "hot";
                break;
            case 7:
                result = "feedsearch";
                break;
            case 9:
                result = "surrounding";
                break;
            case 10:
                result = "location";
                // Returns commonTracemsg2 itself when it is "city" or "country", so the name
                // becomes "city" or "country" instead of "location".
                if (card != null
                        && ("city".equals(card.commonTracemsg2)
                        || "country".equals(card.commonTracemsg2))) {
                    result = card.commonTracemsg2;
                }
                break;
            case 11:
                result = "livespace";
                break;
            case 13:
                result = "feed_missless";
                break;
            case 14:
                result = "cos";
                break;
            case 28:
                result = "mytopic";
                break;
            case 29:
                result = "nologin";
                break;
            case 33:
                result = "game-follow-dt";
                break;
            default:
                result = "0";
                break;
        }
        return result;
    }
}
