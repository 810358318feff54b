/*
 * Locks an activity's orientation to its current one and later restores the orientation declared
 * for that activity. On API 18 and newer, lock uses SCREEN_ORIENTATION_LOCKED and restore applies
 * the value PackageUtils reads for the component. On older versions, lock turns sensor landscape
 * into fixed landscape or reverse landscape based on the current display rotation, and restore
 * forces landscape.
 */
package app.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.Surface;

import tv.danmaku.android.log.BLog;

public final class OrientationLocker {

    public static void lockOrientation(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            int orientation = activity.getRequestedOrientation();
            int rotation = ScreenUtils2.getRotation(activity);

            int requestedOrientation = orientation;
            // Only sensor landscape is narrowed; any other requested orientation is kept. Example:
            // rotation 270 gives reverse landscape, and rotation 0, 90 or 180 gives landscape.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                switch (rotation) {
                    case Surface.ROTATION_270:
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    default:
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                }
            }
            // The orientation is set, and the change logged, only when it differs from the current
            // request.
            if (orientation != requestedOrientation) {
                BLog.dfmt(activity.getClass().getSimpleName(), "lockOrientation, lock %d -> %d", orientation, requestedOrientation);
                activity.setRequestedOrientation(requestedOrientation);
            }
        }
    }

    public static void restoreOrientation(Activity activity) {
        applyOrientation(activity);
    }

    private static void applyOrientation(Activity activity) {
        int orientation = activity.getRequestedOrientation();
        int screenOrientation = PackageUtils.getScreenOrientation(activity, activity.getComponentName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            activity.setRequestedOrientation(screenOrientation);
        } else {
            // On older versions the declared orientation is not used. Landscape is forced, and the
            // call is skipped when landscape is already requested.
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                BLog.dfmt(activity.getClass().getSimpleName(), "onActivityCreated, %d -> %d", orientation, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

}
