/*
 * Builds event keys and parameter maps for feed cards and sends them as click or exposure events
 * through EventReporter2. Keys take the form dynamic.<tab>.<event>. The tab comes from toPageTab
 * and is either passed in or read from FollowingTracePageTab's current page tab. Parameter maps
 * start from a card's dynamic type, original type and id, then merge the card's extra track
 * values; some callers also add like or decoration fields.
 */
package com.bilibili.bplus.followingcard.trace;

import app.player.EventReporter2;

import com.bilibili.bplus.followingcard.CardActionHelper;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;

import java.util.HashMap;
import java.util.Map;

public class DynamicTraceReporter {

    // 上报 key 格式：dynamic.页面标识.event id
    public static String buildDynamicKey(String secondPageTab, String eventId) {
        // For example, tab "video-dt" and event "dt_card_show" give
        // "dynamic.video-dt.dt_card_show".
        return "dynamic" + "." + secondPageTab + "." + eventId;
    }

    public static String toPageTab(String pageTab) {
        // An unknown tab comes back unchanged, because the tab is also used as the default.
        return toPageTab(pageTab, pageTab);
    }

    // 未识别的页面标识返回 defaultTab
    public static String toPageTab(String pageTab, String defaultTab) {
        // pageTab must not be null, since switching on a null String throws NullPointerException.
        // Every result is either not a case label or maps to itself, so mapping twice gives the
        // same tab as mapping once; several callers below rely on this. For example, "city" gives
        // "lbs-dt", and "lbs-dt" then falls through unchanged.
        switch (pageTab) {
            case "video":
                defaultTab = "video-dt";
                break;
            case "hot":
                defaultTab = "hot-dt";
                break;
            case "location":
            case "city":
            case "country":
                defaultTab = "lbs-dt";
                break;
            case "cos":
                defaultTab = "cos";
                break;
            case "topic":
                defaultTab = "channel-detail-topic";
                break;
            case "feedsearch":
                defaultTab = "search-result-dt";
                break;
            case "game-detail-topic":
                defaultTab = "game-detail-topic";
                break;
            case "mytopic":
                defaultTab = "my-topic";
                break;
            case "sum":
                defaultTab = "dt";
                break;
            case "surrounding":
                defaultTab = "nearby-dt";
                break;
            case "detail":
                defaultTab = "dt-detail";
                break;
            case "space":
                defaultTab = "space-dt";
                break;
            case "activity":
                defaultTab = "activity";
                break;
            case "feed_missless":
                defaultTab = "dt-missless";
                break;
            case "livespace":
                defaultTab = "live-room-detail";
                break;
            case "dynamic-more":
                defaultTab = "dynamic-more";
                break;
        }
        return defaultTab;
    }

    public static void reportEvent(String info, Map<String, String> map) {
        // Sends info as the event id exactly as given, with no dynamic prefix and no tab mapping.
        EventReporter2.report(false, 0, info, map);
    }

    public static void reportExposure(FollowingCard card, Map<String, String> map) {
        // Uses the card's own exposure report id as the event id, and the caller's map rather than
        // one built from the card.
        reportExposure(card, toPageTab(FollowingTracePageTab.INSTANCE.getPageTab()), card.getExposureReportId(), map);
    }

    public static void reportExposure(FollowingCard card, String eventId) {
        reportExposure(card, toPageTab(FollowingTracePageTab.INSTANCE.getPageTab()), eventId);
    }

    public static void reportExposure(FollowingCard card, String secondPageTab, String eventId) {
        reportExposure(card, secondPageTab, eventId, buildTrackMap(card));
    }

    public static void reportExposure(FollowingCard card, String secondPageTab, String eventId, Map<String, String> map) {
        // Sends nothing when the card does not need exposure reporting. secondPageTab is mapped
        // again here, which is harmless because the mapping is stable.
        if (card.needReportExposure)
            EventReporter2.reportExposure(false, buildDynamicKey(toPageTab(secondPageTab), eventId), map);
    }

    public static void reportEvent(String secondPageTab, String eventId, Map<String, String> map) {
        // Sends an exposure event without checking any card flag.
        EventReporter2.reportExposure(false, buildDynamicKey(toPageTab(secondPageTab), eventId), map);
    }

    public static void reportClick(FollowingCard card, String eventId) {
        reportClick(card, toPageTab(FollowingTracePageTab.INSTANCE.getPageTab()), eventId);
    }

    public static void reportClick(FollowingCard card, String secondPageTab, String eventId) {
        // The parameter map is built fresh from the card on each call.
        EventReporter2.reportClick(false, buildDynamicKey(toPageTab(secondPageTab), eventId), buildTrackMap(card));
    }

    public static void reportLikeShow(FollowingCard card, String eventId) {
        // Mapping twice yields the same tab as mapping once.
        String pageTab = toPageTab(toPageTab(FollowingTracePageTab.INSTANCE.getPageTab()));
        String dynamicKey = buildDynamicKey(pageTab, eventId);
        Map<String, String> trackMap = buildTrackMap(card);
        // The first callback sets like_show_area to "0" and the second sets it to "1";
        // handleGoodLike decides which one runs.
        CardActionHelper.handleGoodLike(card, () -> {
            trackMap.put("like_show_area", "0");
            return null;
        }, goodLikeInfo -> {
            trackMap.put("like_show_area", "1");
            return null;
        });

        EventReporter2.reportClick(false, dynamicKey, trackMap);
    }

    public static void reportEventKey(String secondPageTab, String eventId) {
        // Sends a click with only a key and no parameter map.
        EventReporter2.reportClick(false, buildDynamicKey(toPageTab(secondPageTab), eventId));
    }

    public static void reportEvent2(String secondPageTab, String eventId, Map<String, String> map) {
        // Same key and map as the three-argument reportEvent, but sent as a click instead of an
        // exposure.
        EventReporter2.reportClick(false, buildDynamicKey(toPageTab(secondPageTab), eventId), map);
    }


    public static Map<String, String> buildTrackMap(FollowingCard dynamicBase) {
        Map<String, String> trackMap = baseTrackMap(dynamicBase);
        // Extra track values are put after the base keys, so an extra entry with the same key
        // replaces the base value.
        if (dynamicBase.getExtraTrackValues() != null && !dynamicBase.getExtraTrackValues().isEmpty()) {
            trackMap.putAll(dynamicBase.getExtraTrackValues());
        }
        return trackMap;
    }

    public static Map<String, String> buildTrackMap(FollowingCard dynamicBase, boolean isDetailPage) {
        Map<String, String> trackMap = baseTrackMap(dynamicBase);
        if (dynamicBase.getExtraTrackValues() != null && !dynamicBase.getExtraTrackValues().isEmpty()) {
            trackMap.putAll(dynamicBase.getExtraTrackValues());
        }
        // On a detail page, dynamic_type and orig_type are dropped, including any copies that came
        // from the extra values.
        if (isDetailPage) {
            if (trackMap.containsKey("dynamic_type")) {
                trackMap.remove("dynamic_type");
            }
            if (trackMap.containsKey("orig_type")) {
                trackMap.remove("orig_type");
            }
        }
        // Only the second callback adds anything: game_name, taken from the details content. The
        // first callback leaves the map as it is.
        CardActionHelper.handleBottomDetails(dynamicBase,
                () -> null,
                details -> {
                    trackMap.put("game_name", details.content);
                    return null;
                });
        return trackMap;
    }

    public static Map<String, String> baseTrackMap(FollowingCard dynamicBase) {
        // Always holds exactly these three keys; the dynamic id is turned into a decimal string.
        Map<String, String> trackMap = new HashMap<>();
        trackMap.put("dynamic_type", dynamicBase.traceDynamicType());
        trackMap.put("orig_type", TraceTagMapper.typeToString(dynamicBase.getOriginalType()));
        trackMap.put("dynamic_id", String.valueOf(dynamicBase.getDynamicId()));
        return trackMap;
    }

    public static Map<String, String> buildLikeTrackMap(FollowingCard dynamicBase) {
        Map<String, String> trackMap = buildTrackMap(dynamicBase);

        // Each decoration id is added only when every link of the chain to it is non-null and the
        // id is non-zero, so a missing decoration leaves the key out instead of sending 0.
        if (dynamicBase.description != null && dynamicBase.description.profile != null &&
                dynamicBase.description.profile.decorateCard != null && dynamicBase.description.profile.decorateCard.decorationId != 0) {
            trackMap.put("card_decoration_id", String.valueOf(dynamicBase.description.profile.decorateCard.decorationId));
        }

        if (dynamicBase.extension != null && dynamicBase.extension.likeIcon != null && dynamicBase.extension.likeIcon.id != 0) {
            trackMap.put("like_decoration_id", String.valueOf(dynamicBase.extension.likeIcon.id));
        }

        CardActionHelper.handleGoodLike(dynamicBase, () -> {
            trackMap.put("like_show_area", "0");
            return null;
        }, goodLikeInfo -> {
            trackMap.put("like_show_area", "1");
            return null;
        });

        return trackMap;
    }

    /**
     * 饰品卡片埋点
     */
    public static Map<String, String> decorationTrackMap(UserProfile.DecorateCardBean decorateCardBean) {
        // decorateCardBean must be non-null; both ids are sent as decimal strings.
        Map<String, String> trackMap = new HashMap<>(2);
        trackMap.put("card_decoration_id", String.valueOf(decorateCardBean.decorationId));
        trackMap.put("card_decoration_type", String.valueOf(decorateCardBean.decorationType));
        return trackMap;
    }
}
