package app.player;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Page views of the process: a page shown is the current one until it hides; its view is then
 * reported with the time it stayed and whether the visit was a return to it (state 1).
 */
public final class PageStatManager {
    private static final PageStatManager INSTANCE = new PageStatManager();

    private final Map<String, Visit> visits = new HashMap<>();
    @Nullable
    private String currentPageKey;

    private PageStatManager() {
    }

    public static PageStatManager getInstance() {
        return INSTANCE;
    }

    public synchronized void onPageShow(String pageKey, String pageName, @Nullable Bundle params, int state) {
        visits.put(pageKey, new Visit(pageName, params, state, SystemClock.elapsedRealtime()));
        currentPageKey = pageKey;
    }

    public synchronized void onPageHide(String pageKey) {
        Visit visit = visits.remove(pageKey);
        if (pageKey.equals(currentPageKey)) {
            currentPageKey = null;
        }
        if (visit == null) {
            return;
        }
        Map<String, String> extras = new HashMap<>();
        if (visit.params != null) {
            for (String key : visit.params.keySet()) {
                extras.put(key, String.valueOf(visit.params.get(key)));
            }
        }
        extras.put("page", visit.pageName);
        extras.put("state", String.valueOf(visit.state));
        extras.put("duration", String.valueOf(SystemClock.elapsedRealtime() - visit.start));
        EventReporter2.report(false, "page_view", extras);
    }

    @Nullable
    public synchronized String getCurrentPageKey() {
        return currentPageKey;
    }

    private static final class Visit {
        final String pageName;
        final Bundle params;
        final int state;
        final long start;

        Visit(String pageName, Bundle params, int state, long start) {
            this.pageName = pageName;
            this.params = params;
            this.state = state;
            this.start = start;
        }
    }
}
