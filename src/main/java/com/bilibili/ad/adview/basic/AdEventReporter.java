/*
 * Turns ad interactions into named events for an AdEventListener, using the string constants as
 * event names. Each report method skips the call when the listener is null, so callers may pass a
 * missing listener. Dislike reports attach the reason as a JSON string made by fastjson. Feed card
 * dislike and undo reports attach an int view type resolved from the feed item and card by
 * FeedAdCardTypes.
 */
package com.bilibili.ad.adview.basic;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.bilibili.ad.adview.feed.FeedAdCardTypes;
import com.bilibili.ad.adview.feed.model.FeedItem;
import com.bilibili.ad.adview.videodetail.relate.AvAd;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.DislikeReason;

public final class AdEventReporter {

    public static final String EVENT_ITEM_CLICK = "item_click";
    public static final String EVENT_TOGGLE_CLICK = "toggle_click";
    public static final String EVENT_TAG_CLICK = "tag_click";
    public static final String EVENT_DISLIKE = "dislike";
    public static final String EVENT_DISLIKE_V2 = "dislike_v2";
    public static final String EVENT_UNDO_DISLIKE = "undo_dislike";
    public static final String EVENT_REMOVE_CARD = "remove_card";
    public static final String EVENT_CONTROL_SCROLL = "control_scroll";
    public static final String EVENT_VIDEO_UPDATE = "video_update";

    public static void reportItemClick(AdEventListener listener) {
        if (listener != null) {
            listener.onAdEvent(EVENT_ITEM_CLICK);
        }
    }

    public static void reportToggleClick(AdEventListener listener) {
        if (listener != null) {
            listener.onAdEvent(EVENT_TOGGLE_CLICK);
        }
    }

    public static void reportTagClick(AdEventListener listener) {
        if (listener != null) {
            listener.onAdEvent(EVENT_TAG_CLICK);
        }
    }

    /**
     * With a reason, the listener gets it as one JSON string argument; without one, it gets only
     * the event name.
     */
    public static void reportDislike(AdEventListener listener, DislikeReason dislikeReason) {
        if (listener != null) {
            if (dislikeReason != null) {
                listener.onAdEvent(EVENT_DISLIKE, JSON.toJSONString(dislikeReason));
            } else {
                listener.onAdEvent(EVENT_DISLIKE);
            }
        }
    }

    /**
     * Sends the same event name as reportDislike; the source is added only when a reason is
     * present, so a null reason sends neither.
     */
    public static void reportDislikeWithSource(AdEventListener listener, DislikeReason dislikeReason, String source) {
        if (listener != null) {
            if (dislikeReason != null) {
                listener.onAdEvent(EVENT_DISLIKE, JSON.toJSONString(dislikeReason), source);
            } else {
                listener.onAdEvent(EVENT_DISLIKE);
            }
        }
    }

    public static void reportDislikeV2(AdEventListener listener, @NonNull FeedItem item, @NonNull Card card) {
        // The view type is resolved before the listener check, so item and card are read even when
        // the listener is null.
        int viewType = FeedAdCardTypes.resolveDislikeViewType(item, card);
        if (listener != null) {
            listener.onAdEvent(EVENT_DISLIKE_V2, viewType);
        }
    }

    public static void reportUndoDislike(AdEventListener listener, FeedItem item, Card card) {
        // Undo uses the general view type, not the dislike view type that reportDislikeV2 sends.
        int viewType = FeedAdCardTypes.resolveViewType(item, card);
        if (listener != null) {
            listener.onAdEvent(EVENT_UNDO_DISLIKE, viewType);
        }
    }

    public static void reportRemoveCard(AdEventListener listener) {
        if (listener != null) {
            listener.onAdEvent(EVENT_REMOVE_CARD);
        }
    }

    public static void reportControlScroll(AdEventListener listener, Boolean isAllow) {
        if (listener != null) {
            // The Boolean is passed on as given, null included.
            listener.onAdEvent(EVENT_CONTROL_SCROLL, isAllow);
        }
    }

    public static void reportVideoDislike(AdEventListener listener, AvAd adVideo, VideoDislikeReason dislikeReason) {
        // Nothing is sent without both a listener and an ad; the ad's srcId is always the first
        // argument, followed by the JSON reason when one is given.
        if (listener == null || adVideo == null) return;

        if (dislikeReason != null) {
            listener.onAdEvent(EVENT_DISLIKE, adVideo.srcId, JSON.toJSONString(dislikeReason));
        } else {
            listener.onAdEvent(EVENT_DISLIKE, adVideo.srcId);
        }
    }

    public static void reportVideoUpdate(AdEventListener listener) {
        if (listener != null) {
            listener.onAdEvent(EVENT_VIDEO_UPDATE);
        }
    }
}
