/*
 * Reports when trackable activities are shown or hidden to PageStatManager, keyed by page name
 * plus the activity's hash code. Creation stores state 0 for the key. A pause marks it 1. The next
 * resume passes the stored state to onPageShow and then drops the entry, so a show can be told
 * apart as a fresh visit or a return after a pause. Destruction removes the key, and
 * FragmentActivity instances get the shared fragment tracker registered on create and unregistered
 * on destroy.
 */
package app.player;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class PageLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    // page key -> visit state: 0 fresh, 1 paused
    private Map<String, Integer> pageStates = new HashMap<>();
    /**
     * One instance is shared by every FragmentActivity this tracker sees, and getFragmentCallbacks
     * hands out that same instance.
     */
    private FragmentLifecycleTracker fragmentCallbacks = new FragmentLifecycleTracker();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(fragmentCallbacks, true);
        }

        if (activity instanceof TrackablePage) {
            String pageName = getPageName(activity);

            if (!TextUtils.isEmpty(pageName) && pageStates != null) {
                // The key is the name with the hash code appended, e.g. "home" and 12345 give
                // "home12345", so two live instances of one page keep separate entries.
                pageStates.put(pageName + activity.hashCode(), 0);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!TextUtils.isEmpty(getPageName(activity))) {
            trackPageVisibility(activity, true);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!TextUtils.isEmpty(getPageName(activity))) {
            trackPageVisibility(activity, false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (fragmentCallbacks == null) {
            return;
        }

        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
        }
        if (activity instanceof TrackablePage && pageStates != null) {
            String pageName = getPageName(activity);
            if (!TextUtils.isEmpty(pageName)) {
                pageStates.remove(pageName + activity.hashCode());
            }
        }
    }

    public FragmentLifecycleTracker getFragmentCallbacks() {
        return fragmentCallbacks;
    }

    private void trackPageVisibility(Activity activity, boolean show) {
        if (activity instanceof TrackablePage && ((TrackablePage) activity).isTrackable()) {
            TrackablePage page = (TrackablePage) activity;

            String pageName = page.getPageName();
            Bundle pageParams = page.getPageParams();

            if (TextUtils.isEmpty(pageName) || pageStates == null) {
                return;
            }
            String pageKey = pageName + activity.hashCode();

            // A missing key, such as after an earlier resume removed it, counts as state 0.
            int currentState = pageStates.get(pageKey) == null
                    ? 0
                    : pageStates.get(pageKey);

            if (show) {
                PageStatManager.getInstance().onPageShow(pageKey, pageName, pageParams, currentState);
                // The following pause writes 1 again, so a resume after a pause reports 1, while a
                // resume after resetCurrentPageState reports 0.
                pageStates.remove(pageKey);
            } else {
                PageStatManager.getInstance().onPageHide(pageKey);
                if (currentState != 1) {
                    pageStates.put(pageKey, 1);
                }
            }
        }
    }

    /**
     * Rewinds the current page's state to 0 so its next resume is reported like a fresh visit; it
     * acts only if the key PageStatManager returns is still in the map.
     */
    public void resetCurrentPageState() {
        String currentPageName = PageStatManager.getInstance().getCurrentPageKey();
        if (!TextUtils.isEmpty(currentPageName) && pageStates.containsKey(currentPageName)) {
            pageStates.put(currentPageName, 0);
        }
    }

    private String getPageName(Activity activity) {
        // Non-trackable activities get an empty name, which every caller here treats as a reason
        // to skip.
        return activity instanceof TrackablePage ? ((TrackablePage) activity).getPageName() : "";
    }

}
