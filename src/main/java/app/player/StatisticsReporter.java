package app.player;

import android.support.annotation.StringRes;

import com.mall.base.context.MallContext;

import app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The mall's click and page-view events: each is named by a statistics string resource and sent,
 * with its parameters, through the app's event reporter (test events while the mall runs on its
 * test environment).
 */
public final class StatisticsReporter {

    private StatisticsReporter() {
    }

    public static void reportEvent(@StringRes int eventId, Map<String, String> params) {
        reportEvent(MallContext.isTestEnv(), eventId, params);
    }

    public static void reportEvent(boolean isReport, @StringRes int eventId, Map<String, String> params) {
        EventReporter2.INSTANCE.trackPageClick(isReport, UiUtils.getString(eventId), params);
    }

    /** A click on the named page: its event, with the page's name among its parameters. */
    public static void reportEvent(String pageName, @StringRes int eventId, Map<String, String> params) {
        Map<String, String> pageParams = params == null ? new HashMap<>() : new HashMap<>(params);
        pageParams.put("pageName", pageName);
        reportEvent(eventId, pageParams);
    }

    /**
     * The time a page was shown, from its start to now: a view of the page's url (encoded), with its name when
     * given and where it was opened from.
     */
    public static void reportPageTime(String url, String pageName, long startTime, String from, String msource, String activityId) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        if (pageName != null) {
            params.put("pageName", pageName);
        }
        params.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
        params.put("from", from);
        params.put("msource", msource);
        params.put("activityId", activityId);
        trackPageView(R.string.mall_statistics_web_page_time, params);
    }

    public static void trackPageView(@StringRes int eventId, Map<String, String> params) {
        EventReporter2.INSTANCE.trackPageView(MallContext.isTestEnv(), UiUtils.getString(eventId), params);
    }
}
