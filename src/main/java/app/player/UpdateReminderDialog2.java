/*
 * Reminder form of the update dialog, with throttling backed by preferences. Static helpers let
 * callers check the minimum interval since the last show, a per-build show count and the ignored
 * version. recordInstallDialogShown stamps the time and raises the count. The dialog adds the
 * ignore-version checkbox for non-forced updates, records the show time each time it is built, and
 * silences showMessage.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bilibili.base.BiliPreferences;

import tv.danmaku.bili.update.BiliUpdateVerInfo;
import tv.danmaku.bili.update.UpdateConfigKt;

public class UpdateReminderDialog2 extends UpdateDialogHelper2 {
    public UpdateReminderDialog2(Activity activity) {
        super(activity);
    }

    public static boolean isInShowInterval(Context context) {
        long lastDialogShowTime = BiliPreferences.getInstance(context).getLong("pref.update.show_millis", 0L);
        // True while fewer milliseconds than the configured interval have passed since the stored
        // show time. With no stored time (0), it is effectively false.
        return (System.currentTimeMillis() - lastDialogShowTime) < UpdateConfigKt.getUpdateDialogIntervalMillis();
    }

    public static boolean canShowInstallDialog(Context context, BiliUpdateVerInfo info) {

        boolean inInterval = false;

        long showCount = BiliPreferences.getInstance(context).getLong("PREF_INSTALL_DIALOG_SHOW_COUNT", 0L);
        // A stored value for a different build restarts the count at 1 for this build and allows
        // the show. For the same build, the show is allowed while the count is below the
        // configured limit. Example: with 65203 stored and build 6530, 6520 differs, so 65301 is
        // written and true is returned.
        if (extractShowDay(showCount) != info.build) {
            BiliPreferences.getInstance(context).putLong("PREF_INSTALL_DIALOG_SHOW_COUNT", encodeShowCount(info.build, 1));
            inInterval = true;
        } else if (extractShowCount(showCount) < UpdateConfigKt.getUpdateDialogTimes()) {
            inInterval = true;
        }
        return inInterval;
    }

    public static void recordInstallDialogShown(Context context, BiliUpdateVerInfo info) {
        BiliPreferences.getInstance(context).putLong("pref.update.show_millis", System.currentTimeMillis());

        long showCount = BiliPreferences.getInstance(context).getLong("PREF_INSTALL_DIALOG_SHOW_COUNT", 0L);
        int showTimes = extractShowCount(showCount);
        // The stored count goes up by one and is saved together with this build, e.g. 65301
        // becomes 65302.
        BiliPreferences.getInstance(context).putLong("PREF_INSTALL_DIALOG_SHOW_COUNT", encodeShowCount(info.build, showTimes + 1));
    }

    // when build == 20190101
    // encodeShowCount(build, 1) => 201901011 i.e. build * 10 + show count
    private static long encodeShowCount(long build, int showCount) {
        return build * 10 + showCount;
    }

    private static long extractShowDay(long encodedShowCount) {
        return encodedShowCount / 10;
    }

    /**
     * The count uses only the last decimal digit, so it ranges from 0 to 9.
     */
    private static int extractShowCount(long encodedShowCount) {
        return (int) (encodedShowCount % 10);
    }

    public static boolean isIgnoredVersion(Context context, BiliUpdateVerInfo info) {
        int currentIgnoredBuild = BiliPreferences.getInstance(context).getInt("pref.update.ignore_version", 0);
        return currentIgnoredBuild == info.build;
    }

    @Override
    protected Dialog createDialog(BiliUpdateVerInfo info, boolean background) {
        Dialog dialog = super.createDialog(info, background);

        // show "ignore_version" checkbox
        if (dialog != null && !info.forceUpgrade()) {
            dialog.findViewById(R.id.update_ignore_version).setVisibility(View.VISIBLE);
        }

        BiliPreferences.getInstance(this.activityRef.get()).putLong("pref.update.show_millis", System.currentTimeMillis());
        return dialog;
    }

    @Override
    public void showMessage(String message) {
        // just ignore.
    }
}
