/*
 * For a logged-in user, deletes stale SDK log files and then asks the feedback route to upload log
 * files along with the user's mid, an upper report tag and a delete-after-report flag. The whole
 * job runs on a bolts background task, off the caller's thread, with cleanup first. A log file
 * survives cleanup only if its name contains today's or yesterday's date in yyyy-MM-dd form.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import tv.danmaku.android.log.BLog;

/**
 * 技术性上报意见反馈日志
 */
public class TechFeedbackReporter {

    public static void reportTechFeedback(Context context) {
        bolts.Task.callInBackground(() -> {
            // Logged-out users get neither cleanup nor upload.
            if (BiliAccount.getInstance(context).isLoggedIn()) {
                cleanMeisheLogs();

                Bundle bundle = new Bundle();
                bundle.putLong("mid", BiliAccount.getInstance(context).getMid());
                bundle.putLong("interval", 600000L);
                bundle.putString("report_tag", "upper");
                bundle.putString("report_hint", "技术性上报，客服童鞋请勿回复~");
                bundle.putBoolean("delete_after_report", true);

                Router.getGlobal().withContext(context).withExtras(bundle).call("action://feedback/upload-feedback-file/report/");
            }

            return null;
        });
    }


    private static void cleanMeisheLogs() {
        // The child path resolves under BLog's log directory, and nothing is cleaned if that
        // folder does not exist.
        File file = new File(BLog.getLogDir(), "/meishesdk/log");
        if (file.exists()) {
            deleteStaleLogs(file);
        }
    }

    private static boolean isStaleLogName(final String fileName) {
        // A null or empty name counts as stale.
        boolean isStale = true;
        if (!TextUtils.isEmpty(fileName)) {
            long current = System.currentTimeMillis();
            Date currentDate = new Date(current);
            Date yesterDayDate = new Date(current - 24 * 60 * 60 * 1000L);
            // Dates are formatted in the device's default time zone, and Locale.US keeps the
            // digits ASCII so they match the file names.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String currentDateString = format.format(currentDate);
            String yesterDayDateString = format.format(yesterDayDate);
            isStale = !(fileName.contains(currentDateString) || fileName.contains(yesterDayDateString));
        }
        return isStale;
    }


    private static void deleteStaleLogs(File dir) {
        // listFiles returns null when dir is not a readable directory. Otherwise the directory is
        // listed again for the loop.
        if (dir == null || dir.listFiles() == null) {
            return;
        }
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Only names containing the SDK marker substring are candidates, so other files in the
            // folder are never deleted.
            if (files[i].getName().contains("meishe") && isStaleLogName(files[i].getName())) {
                files[i].delete();
            }
        }
    }
}
