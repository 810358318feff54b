/*
 * Decides whether to show an onboarding guide to a user who is not logged in. It returns early
 * when the activity is null or finishing, when there is no online network, or when an account is
 * logged in. The splash guide comes first if it has not been shown; otherwise, if enabled in
 * AppSettings, the login guide dialog is shown when due. Show time and count are kept in
 * BiliPreferences.
 */
package tv.danmaku.bili.ui.login;

import android.app.Activity;

import app.player.NetworkMonitor;

import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;

import tv.danmaku.bili.AppSettings;
import tv.danmaku.bili.ui.splash.guide.SplashGuideHelper;

public class LoginGuideHelper {

    public static void showIfNeeded(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        boolean networkAvailable = NetworkMonitor.getInstance().isOnlineNetwork();
        if (!networkAvailable) {
            return;
        }
        if (BiliAccount.getInstance(activity).isLoggedIn()) {
            return;
        }

        SplashGuideHelper helper = new SplashGuideHelper();
        if (!helper.isGuideShown(activity)) {
            helper.showGuide(activity);
        } else if (AppSettings.isLoginGuideEnabled()) {
            showGuideIfDue(activity);
        }
    }

    private static void showGuideIfDue(Activity activity) {
        if (activity == null) {
            return;
        }
        long lastShowTime = BiliPreferences.getInstance(activity).getLong("pref.last.login.guide.show.time", 0L);
        long diffInterval = AppSettings.getLoginGuideIntervalSeconds() * 1000L;
        int showTimes = BiliPreferences.getInstance(activity).getInt("pref.login.guide.times", 0);
        int limitTimes = AppSettings.getLoginGuideMaxTimes();
        long currentTime = System.currentTimeMillis();
        // && binds tighter than ||, so the first show ignores both the interval and the cap. After
        // that, both must pass: for a 3600 s interval, a last show 4,000,000 ms ago with 2 of 3
        // shows allowed shows the dialog and raises the count to 3.
        if (lastShowTime == 0 || currentTime - lastShowTime > diffInterval && showTimes < limitTimes) {
            String imageUrl = AppSettings.getLoginGuideImageUrl();
            // Converts seconds to the milliseconds the dialog expects; zero disables auto-dismiss.
            int delay = AppSettings.getLoginGuideDurationSeconds() * 1000;
            if (activity.isFinishing()) {
                return;
            }

            LoginGuideDialog dialog = new LoginGuideDialog(activity, imageUrl, delay);
            dialog.show();
            LoginGuideReporter.reportGuideShow();
            BiliPreferences.getInstance(activity).putLong("pref.last.login.guide.show.time", currentTime);
            // Records the time and the raised count only after the dialog has been shown.
            BiliPreferences.getInstance(activity).putInt("pref.login.guide.times", ++showTimes);
        }
    }
}
