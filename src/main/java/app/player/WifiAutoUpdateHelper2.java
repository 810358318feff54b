/*
 * Drives automatic update downloads over Wi-Fi and the install prompt that follows. canAutoUpdate
 * allows it only when the stored preference is on (default true), Wi-Fi is connected and the
 * install age falls in the rollout bucket. showUpdate then starts a download flagged as automatic.
 * showWifiDialog offers to install the downloaded APK, and its checkbox writes the same preference
 * that canAutoUpdate reads.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bilibili.xpref.XprefManager;

import java.lang.ref.WeakReference;

import tv.danmaku.bili.update.BiliUpdateVerInfo;
import tv.danmaku.bili.update.UpdateActionReporter;
import tv.danmaku.bili.update.UpdateApkHelper;
import tv.danmaku.bili.update.UpdateConfigKt;
import tv.danmaku.bili.update.UpdateDialogReporter;
import tv.danmaku.bili.update.UpdateDownloadHelper;
import tv.danmaku.bili.update.UpdateStateRecorder;

public class WifiAutoUpdateHelper2 implements UpdateCallback {
    private WeakReference<Activity> activityRef;

    static void setWifiAutoUpdate(Context context, boolean wifiAutoUpdate) {
        saveWifiAutoUpdatePref(context, wifiAutoUpdate);
    }

    public WifiAutoUpdateHelper2(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public static boolean canAutoUpdate(Context context, long installTime) {
        return isWifiAutoUpdateEnabled(context) && UpdateDownloadHelper.isWifiConnected(context) && isInDisplayWindow(installTime);
    }

    private static boolean isWifiAutoUpdateEnabled(Context context) {
        SharedPreferences pref = XprefManager.getSharedPreferences(context, "bili_main_settings_preferences");
        // The key comes from a string resource in the named settings file, and an absent value
        // counts as enabled.
        return pref.getBoolean(context.getString(R.string.pref_key_wifi_auto_update), true);
    }

    private static void saveWifiAutoUpdatePref(Context context, boolean wifiAutoUpdate) {
        SharedPreferences pref = XprefManager.getSharedPreferences(context, "bili_main_settings_preferences");
        pref.edit()
                .putBoolean(context.getString(R.string.pref_key_wifi_auto_update), wifiAutoUpdate)
                .apply();
    }

    @Override
    public void showUpdate(BiliUpdateVerInfo info, boolean background) {
        // Reports the automatic action, then downloads with the automatic flag set to true; no
        // dialog is shown here.
        if (info != null && activityRef != null && activityRef.get() != null) {
            UpdateActionReporter.reportAuto("1");
            UpdateDownloadHelper.startDownload(activityRef.get(), info, true, background);
        }
    }

    @Override
    public void showMessage(String message) {

    }

    public void showWifiDialog(final BiliUpdateVerInfo info) {
        Dialog dialog = createWifiDialog(info);
        if (dialog != null) {
            dialog.show();
        }
    }

    private Dialog createWifiDialog(final BiliUpdateVerInfo info) {
        // Returns null for null info or for a gone or finishing activity, before any show is
        // reported.
        if (info == null || this.activityRef == null) {
            return null;
        }

        final Activity activity = this.activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        UpdateDialogReporter.reportShow("2", "1");

        final Dialog updateDialog = new AppCompatDialog(activity, R.style.AppTheme_AppCompat_Dialog_NoTitle);
        updateDialog.setContentView(R.layout.update_wifi_auto_dialog);
        // When the info text is empty, both the hint label and the content are hidden.
        if (TextUtils.isEmpty(info.info)) {
            updateDialog.findViewById(R.id.update_content_hint).setVisibility(View.GONE);
            updateDialog.findViewById(R.id.update_content).setVisibility(View.GONE);
        } else {
            ((TextView) updateDialog.findViewById(R.id.update_content)).setText(info.info);
        }

        CheckBox cb = (CheckBox) updateDialog.findViewById(R.id.update_close_wifi_download);
        cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box turns auto-update off and unchecking turns it back on; the
                // change is saved immediately.
                setWifiAutoUpdate(buttonView.getContext(), !isChecked);
            }
        });

        Button cancelBtn = (Button) updateDialog.findViewById(R.id.update_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateDialogReporter.reportClick("2", "1", "1");
                UpdateDialogReporter.reportClose("2", "1", "2");
                updateDialog.dismiss();
            }
        });

        Button okBtn = (Button) updateDialog.findViewById(R.id.update_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UpdateDialogReporter.reportClick("2", "1", "2");
                // The update state is recorded before the installer is launched with the
                // downloaded APK path.
                UpdateStateRecorder.record(activityRef.get(), true, false);
                UpdateApkHelper.installApk(activityRef.get(), info.apkPath);
                updateDialog.dismiss();
            }
        });

        updateDialog.setCanceledOnTouchOutside(false);
        return updateDialog;
    }

    /**
     * The bucket is read again from the update config on every call.
     */
    private static boolean isInDisplayWindow(long installTime) {
        String rolloutBucket = UpdateConfigKt.getWifiAutoUpdatePolicy();

        return inRolloutBucket(rolloutBucket, installTime);
    }

    /**
     * rolloutBucket is a JSON int array of (maxDays, percent) pairs. Returns false for null or
     * empty text, a non-positive or future installTime, an unparsable or empty array, or an odd
     * length.
     */
    static boolean inRolloutBucket(/*nullable*/String rolloutBucket, long installTime) {
        if (rolloutBucket == null || rolloutBucket.length() <= 0 || installTime <= 0) return false;

        int[] bucket;
        try {
            bucket = JSON.parseObject(rolloutBucket, int[].class);
        } catch (Exception e) {
            return false;
        }

        if (bucket == null || bucket.length == 0) {
            return false;
        }

        long now = System.currentTimeMillis();
        // There is one draw in [0, 100) per call, so a percent p passes with probability p/100
        // each time.
        int rand = RandomUtil.nextRandom(100);

        int len = bucket.length;
        if (len % 2 != 0 || installTime >= now) {
            return false;
        }

        // e.g. if bucket = [30, 20, 40, 10, 50, 5]
        // hit 20% if installed in less than 30 days
        // hit 10% if installed more than 30 days and less than 40 days
        // hit 5% if installed more than 40 days
        float installDays = (now - installTime) / (1.0F * 24 * 3600 * 1000);
        // Pairs are scanned in order, and the first whose maxDays is at least installDays decides
        // the result. installDays is fractional, e.g. 36 hours is 1.5. Example: with bucket [7,
        // 50, 30, 10] and 12 days, 12 > 7 and 12 <= 30, so the result is rand < 10.
        for (int i = 0; i < len - 1; i += 2) {
            if (installDays <= bucket[i]) {
                return rand < bucket[i + 1];
            }
        }

        // When the install is older than every threshold, the last pair's percent applies, e.g. 40
        // days with the bucket above gives rand < 10.
        return rand < bucket[len - 1];
    }
}
