package app;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import app.player.ForegroundMonitor2;

/**
 * The search page's page-view tracking: whether a view of the result page waits to be tracked (a
 * search refreshed in place of a built result), and the tracking of a page's view, which the page
 * visibility monitor reports.
 */
public final class PageViewTracker {

    private static final PageViewTracker INSTANCE = new PageViewTracker();

    public boolean isPending;

    public static PageViewTracker getInstance() {
        return INSTANCE;
    }

    public void track(@Nullable Fragment fragment, boolean visible) {
        if (fragment != null) {
            ForegroundMonitor2.getInstance().track(fragment, visible);
        }
    }
}
