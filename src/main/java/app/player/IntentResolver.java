package app.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Helpers of the ad's app links and apk downloads.
 */
public class IntentResolver {

    /** Whether an installed activity answers the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
