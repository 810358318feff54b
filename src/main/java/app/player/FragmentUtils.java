/*
 * Liveness checks for UI work: an activity is alive when it is non-null, not finishing and its
 * support fragment manager is not destroyed; a fragment is alive only when its activity is.
 */
package app.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class FragmentUtils {

    public static boolean isActivityAlive(FragmentActivity activity) {
        return activity != null && !activity.isFinishing() && !activity.getSupportFragmentManager().isDestroyed();
    }

    public static boolean isFragmentAlive(Fragment historyFragment) {
        if (historyFragment != null) {
            FragmentActivity activity = historyFragment.getActivity();
            return activity != null && isActivityAlive(activity);
        } else {
            return false;
        }
    }
}
