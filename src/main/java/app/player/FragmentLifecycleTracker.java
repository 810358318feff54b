package app.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

/**
 * Reports the views of fragments that are trackable pages, as PageLifecycleTracker does for
 * activities: shown on resume, hidden on pause.
 */
class FragmentLifecycleTracker extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        if (isTracked(f)) {
            TrackablePage page = (TrackablePage) f;
            PageStatManager.getInstance().onPageShow(keyOf(f), page.getPageName(), page.getPageParams(), 0);
        }
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        if (isTracked(f)) {
            PageStatManager.getInstance().onPageHide(keyOf(f));
        }
    }

    private static boolean isTracked(Fragment f) {
        return f instanceof TrackablePage && ((TrackablePage) f).isTrackable()
                && !TextUtils.isEmpty(((TrackablePage) f).getPageName());
    }

    private static String keyOf(Fragment f) {
        return ((TrackablePage) f).getPageName() + f.hashCode();
    }
}
