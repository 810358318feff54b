package common;

import android.os.Bundle;
import android.support.annotation.StringRes;

import app.player.FormatUtils;
import app.player.MallStatisticsReporter;
import app.player.StatisticsReporter;
import app.player.UiUtils;

import com.mall.domain.create.submit.CartParamsInfo;
import com.mall.domain.create.submit.OrderInfoBean;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.bili.R;

/**
 * The order pages' statistics: the page's name, the report parameters that the cart brings (where
 * the buyer came from) and the page's events.
 */
public final class StatisticUtil {

    private StatisticUtil() {
    }

    public static String createPageName(@StringRes int pageName) {
        return UiUtils.getString(pageName);
    }

    public static Bundle buildStatisticsBundle(CartParamsInfo cartParams) {
        Bundle bundle = new Bundle();
        if (cartParams != null) {
            bundle.putString("from", cartParams.from);
            bundle.putString("msource", cartParams.source);
            bundle.putString("activityId", cartParams.activityId);
        }
        return bundle;
    }

    public static void trackWithMap(@StringRes int eventId, Map<String, String> params) {
        StatisticsReporter.reportEvent(eventId, params);
    }

    /** The order page's view, once its order is shown: the cart's type and the goods' ids. */
    public static void trackOrderSubmitPage(CartParamsInfo cartParams, OrderInfoBean order) {
        recordPageParams(cartParams, MallStatisticsReporter.INSTANCE.joinItemIds(order.orderList));
    }

    public static void recordPageParams(CartParamsInfo cartParams, String itemIds) {
        Map<String, String> params = new HashMap<>();
        if (cartParams != null) {
            params.put("type", FormatUtils.intToString(cartParams.sourceType));
            params.put("from", cartParams.from);
            params.put("msource", cartParams.source);
        }
        params.put("itemid", itemIds);
        StatisticsReporter.trackPageView(R.string.mall_statistics_mall_order_pv_v3, params);
    }
}
