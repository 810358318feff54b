/*
 * Handles the Wi-Fi auto-update path. canSilentUpdate decides whether a silent download may run,
 * and handleUpgrade then starts that download with no prompt. showWifiDialog offers to install an
 * APK whose path the info holds, lets the user turn off Wi-Fi auto-download and reports show,
 * cancel and ok events under dialog code "2". showMessage does nothing.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import tv.danmaku.bili.update.model.BiliUpgradeInfo;

public class WifiAutoUpdateHelper implements UpdateHandler {
    private WeakReference<Activity> activityRef;

    public WifiAutoUpdateHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * All three must hold: the user setting, a Wi-Fi connection and a due silent download;
     * evaluation stops at the first false.
     */
    public static boolean canSilentUpdate(@NonNull Context context, @NonNull BiliUpgradeInfo info) {
        return UpgradePrefs.isWifiAutoDownloadEnabled(context)
                && WifiUtils2.isWifi(context)
                && isSilentDownloadDue(info);
    }

    private static boolean isSilentDownloadDue(@NonNull BiliUpgradeInfo info) {
        // getPtime is scaled by 1000 in long arithmetic to compare with the millisecond clock; for
        // example, a ptime of 2000 gives 2,000,000 ms, and the download is due only once the clock
        // is strictly past that.
        return info.silentDownload() && System.currentTimeMillis() > info.getPtime() * 1000L;
    }

    @Override
    public void handleUpgrade(BiliUpgradeInfo result, boolean isAuto) {
        if (result != null && activityRef != null && activityRef.get() != null) {
            DialogShowStats.reportSilent("1");
            // Passes true where UpdateDialogHelper passes false for the same parameter.
            UpgradeLauncher.startDownload(activityRef.get(), result, true, isAuto);
        }
    }

    @Override
    public void showMessage(String msg) {

    }

    public void showWifiDialog(BiliUpgradeInfo info) {
        Dialog dlg = createWifiDialog(info);
        if (dlg != null) dlg.show();
    }

    private Dialog createWifiDialog(final BiliUpgradeInfo info) {
        if (info == null || activityRef == null) return null;
        Activity act = activityRef.get();
        if (act == null || act.isFinishing()) return null;

        // Type code "1" and isAuto false are fixed for this dialog however the check started.
        DialogClickStats.reportShow("2", "1");
        UpgradeStats.reportShow("2", false);

        final Dialog dialog = new AppCompatDialog(activityRef.get(), R.style.AppTheme_AppCompat_Dialog_NoTitle);
        dialog.setContentView(R.layout.update_wifi_auto_dialog);
        // With no release notes, both the notes heading and body are hidden instead of shown
        // empty.
        if (TextUtils.isEmpty(info.getContent())) {
            dialog.findViewById(R.id.update_content_hint).setVisibility(View.GONE);
            dialog.findViewById(R.id.update_content).setVisibility(View.GONE);
        } else {
            TextView tv = (TextView) dialog.findViewById(R.id.update_content);
            tv.setText(info.getContent());
        }

        CheckBox cb = (CheckBox) dialog.findViewById(R.id.update_close_wifi_download);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Inverted: ticking the box turns Wi-Fi auto-download off, unticking turns it back
                // on.
                UpgradePrefs.setWifiAutoDownloadEnabled(buttonView.getContext(), !isChecked);
            }
        });

        // cancel button
        Button cancelBtn = (Button) dialog.findViewById(R.id.update_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogClickStats.reportClick("2", "1", "1");
                UpgradeStats.reportClick("2", false, "1");
                DialogClickStats.reportCancel("2", "1", "2");
                UpgradeStats.reportCancel("2", false, "2");
                dialog.dismiss();
            }
        });

        // ok button
        Button okBtn = (Button) dialog.findViewById(R.id.update_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogClickStats.reportClick("2", "1", "2");
                UpgradeStats.reportClick("2", false, "2");

                // The install state is written before install is called with the APK path held in
                // the info.
                UpgradePrefs.updateInstallState(activityRef.get(), true, false);
                UpgradeInstaller.install(activityRef.get(), info.getApkPath());
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
