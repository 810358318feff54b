/*
 * Holds the current page tag for following trace reports in an app-wide enum singleton, along with
 * a map of extra values, and translates the tag into a page-tab label. setPageTag stores a tag and
 * resets the extra values; getPageTab reads the last tag stored. The INT_ constants name the tags
 * that getPageTab recognises besides a few literal ones.
 */
package com.bilibili.bplus.followingcard.trace.util;

import com.bilibili.bplus.followingcard.helper.sys.HashMapSafe;

public enum FollowingTracePageTab {
    INSTANCE;

    /**
     * These constants serve as case labels in getPageTab, so they must stay compile-time constants
     * with distinct values, also distinct from the literal cases 32, 512, 520 and 0xfffffff; a
     * clash fails compilation.
     */
    public static final int INT_TOPIC_ACTIVE = -1;
    public static final int INT_HOT = -200;
    public static final int INT_SHARE = 9;
    public static final int INT_TEXT = 11;
    public static final int INT_SPACE = 12;
    public static final int INT_DETAIL = 13;
    public static final int INT_TOPIC = 14;
    public static final int INT_LBS_DETAIL = 15;
    public static final int INT_LBS_NEARLY = 16;
    public static final int INT_VERTICAL_SEARCH = 17;
    public static final int INT_DEAL = 18;
    public static final int INT_LIVE_SPACE = 19;
    public static final int INT_BRILLIANT = 20;
    public static final int INT_TOPIC_COSER = 21;
    public static final int INT_TOPIC_NEW = 22;
    public static final int INT_NO_LOGIN = 23;
    public static final int INT_LBS_CITY = 24;
    public static final int INT_LBS_COUNTRY = 25;
    public static final int INT_TOPIC_GAME = 26;
    public static final int INT_EVENT_TOPIC_ACTIVITY = 27;
    public static final int INT_TOPIC_DYNAMIC = 28;
    public static final int INT_EVENT_VIDEO_LIST = 29;
    public static final int INT_SPACE_FOR_GAME = 30;

    /**
     * Starts at 0, which getPageTab maps to "0" like any unknown tag.
     */
    private int pageTag;
    /**
     * Shared by every caller through the singleton and emptied on each setPageTag.
     */
    HashMapSafe<String, Object> otherValueMaps = new HashMapSafe<>();

    public void setPageTag(int pageTag) {
        this.pageTag = pageTag;
        otherValueMaps.clear();
    }

    /**
     * Clears this map and then puts the given entries into it, so the held map object stays the
     * same and keys from an earlier tag do not linger.
     */
    public void setPageTag(int pageTag, HashMapSafe<String, Object> otherValueMaps) {
        this.pageTag = pageTag;
        this.otherValueMaps.clear();
        this.otherValueMaps.putAll(otherValueMaps);
    }

    /**
     * Returns the held map itself, so changes a caller makes are seen by every later reader until
     * the next setPageTag.
     */
    public HashMapSafe<String, Object> getOtherValueMaps() {
        return otherValueMaps;
    }

    /**
     * INT_TOPIC_ACTIVE and INT_TOPIC both give "topic", and INT_TOPIC_DYNAMIC and
     * INT_EVENT_VIDEO_LIST both give "dynamic-more"; INT_LBS_DETAIL gives "location" while
     * INT_LBS_CITY and INT_LBS_COUNTRY give "city" and "country".
     */
    public String getPageTab() {
        String res;
        switch (pageTag) {
            case INT_SHARE:
                res = "share";
                break;
            case INT_SPACE:
                res = "space";
                break;
            case INT_TOPIC_ACTIVE:
            case INT_TOPIC:
                res = "topic";
                break;
            case INT_DETAIL:
                res = "detail";
                break;
            case INT_LBS_DETAIL:
                res = "location";
                break;
            case INT_LBS_NEARLY:
                res = "surrounding";
                break;
            case INT_DEAL:
                res = "promotion";
                break;
            case INT_NO_LOGIN:
                res = "nologin";
                break;
            case INT_TOPIC_COSER:
                res = "cos";
                break;
            case INT_TOPIC_NEW:
                res = "mytopic";
                break;
            case INT_TOPIC_GAME:
                res = "game-detail-topic";
                break;
            case INT_VERTICAL_SEARCH:
                res = "feedsearch";
                break;
            case INT_LBS_CITY:
                res = "city";
                break;
            case INT_LBS_COUNTRY:
                res = "country";
                break;
            case INT_HOT:
                res = "hot";
                break;
            case INT_TEXT:
                res = "text";
                break;
            case 32:
            case 512:
                res = "bangumi";
                break;
            case 520:
                res = "video";
                break;
            case 0xfffffff:
                res = "sum";
                break;
            case INT_EVENT_TOPIC_ACTIVITY:
                res = "activity";
                break;
            case INT_LIVE_SPACE:
                res = "livespace";
                break;
            case INT_BRILLIANT:
                res = "feed_missless";
                break;
            case INT_TOPIC_DYNAMIC:
            case INT_EVENT_VIDEO_LIST:
                res = "dynamic-more";
                break;
            case INT_SPACE_FOR_GAME:
                res = "game-follow-dt";
                break;
            default:
                res = "0";
                break;
        }
        return res;
    }
}
