/*
 * Static helpers that turn home page feed data into string maps and send them to the statistics
 * reporters. Goods card events carry url, index, id and type. Feed events add the tab count and
 * the strategy, plus the target user for banners. URL events carry only the given URL, the index
 * and the item type. The click helpers pick a page view, click or expose event by clickType, all
 * tied to the home page pv resource.
 */
package com.mall.ui.home2;

import android.support.annotation.StringRes;

import app.player.MallStatisticsReporter;
import app.player.FormatUtils;
import app.player.ResourceIds10;
import app.player.StatisticsReporter;

import com.mall.domain.home2.bean.HomeFeedsListBean;
import com.mall.domain.shop.FeedsItem;

import java.util.HashMap;
import java.util.Map;

public class HomeReporter {
    /**
     * 上报商品卡片事件
     *
     * @param item       FeedsItem对象
     * @param eventIndex 容器中item的位置
     */
    public static void reportItemEvent(@StringRes int messageRes, FeedsItem item, final int eventIndex) {
        // A null item sends nothing. Numbers are turned into strings by concatenation with an
        // empty string.
        if (item == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("url", item.jumpUrlForNa);
        map.put("index", eventIndex + "");
        map.put("id", item.id + "");
        map.put("type", item.type + "");
        StatisticsReporter.reportEvent(messageRes, map);
    }

    public static void reportFeedExposure(int feedsIndex, HomeFeedsListBean feeds, int holderIndex, int holderCount) {
        if (feeds != null) {
            Map<String, String> map = new HashMap<>(5);
            map.put("url", feeds.getJumpUrlForNa());
            map.put("index", holderIndex + "");
            map.put("id", feeds.getId() + "");
            map.put("type", feeds.getType());
            map.put("tab", holderCount + "");
            map.put("strategy", feeds.getExtraData());
            // targetUser is added only when the feed type is exactly "banner".
            if ("banner".equals(feeds.getType())) {
                map.put("targetUser", FormatUtils.intToString(feeds.getTargetUser()));
            }
            StatisticsReporter.reportEvent(true, feedsIndex, map);
        }
    }

    /**
     * clickType 100 sends a page view, 101 a click and 102 an exposure. Any other value builds the
     * map but reports nothing.
     */
    public static void reportFeedClick(@StringRes int messageRes, HomeFeedsListBean feeds, int holderIndex, int holderCount, int clickType) {
        if (feeds != null) {
            Map<String, String> map = new HashMap<>(5);
            map.put("url", feeds.getJumpUrlForNa());
            map.put("index", holderIndex + "");
            map.put("id", feeds.getId() + "");
            map.put("type", feeds.getType());
            map.put("tab", holderCount + "");
            map.put("strategy", feeds.getExtraData());
            if ("banner".equals(feeds.getType())) {
                map.put("targetUser", FormatUtils.intToString(feeds.getTargetUser()));
            }
            if (clickType == 100) {
                MallStatisticsReporter.INSTANCE.trackPageView(true, messageRes, map, ResourceIds10.StringRes2.mall_statistics_home_pv_v3);
            } else if (clickType == 101) {
                MallStatisticsReporter.INSTANCE.trackPageClick(true, messageRes, map, ResourceIds10.StringRes2.mall_statistics_home_pv_v3);
            } else if (clickType == 102) {
                MallStatisticsReporter.INSTANCE.trackPageExpose(true, messageRes, map, ResourceIds10.StringRes2.mall_statistics_home_pv_v3);
            }
        }
    }

    /**
     * Unlike the feed methods, the URL comes from jumpUrl and the type from getItemType, with no
     * id, tab or strategy.
     */
    public static void reportUrlExposure(int feedsIndex, HomeFeedsListBean feeds, int holderIndex, String jumpUrl) {
        if (feeds != null) {
            Map<String, String> map = new HashMap<>(4);
            map.put("url", jumpUrl);
            map.put("index", holderIndex + "");
            map.put("type", feeds.getItemType() + "");
            StatisticsReporter.reportEvent(feedsIndex, map);
        }
    }

    /**
     * Builds the same map as reportUrlExposure and dispatches it by clickType in the same way as
     * reportFeedClick.
     */
    public static void reportUrlClick(@StringRes int messageRes, HomeFeedsListBean feeds, int holderIndex, String jumpUrl, int clickType) {
        if (feeds != null) {
            Map<String, String> map = new HashMap<>(4);
            map.put("url", jumpUrl);
            map.put("index", holderIndex + "");
            map.put("type", feeds.getItemType() + "");
            if (clickType == 100) {
                MallStatisticsReporter.INSTANCE.trackPageView(true, messageRes, map, ResourceIds10.StringRes2.mall_statistics_home_pv_v3);
            } else if (clickType == 101) {
                MallStatisticsReporter.INSTANCE.trackPageClick(true, messageRes, map, ResourceIds10.StringRes2.mall_statistics_home_pv_v3);
            } else if (clickType == 102) {
                MallStatisticsReporter.INSTANCE.trackPageExpose(true, messageRes, map, ResourceIds10.StringRes2.mall_statistics_home_pv_v3);
            }
        }
    }
}
