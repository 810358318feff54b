/*
 * Shows a dialog, opened from a download notification, that lets the user toggle or delete one ad
 * APK download. createIntent stores the info under "adDownloadInfo". onCreate finishes right away
 * when that info is missing or has status 0; otherwise it sets the start button's label and icon
 * from the status and wires the three buttons. Each button handler finishes the activity, and
 * onDestroy dismisses a dialog that is still showing.
 */
package com.bilibili.adcommon.apkdownload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import app.ResourceIds4;
import app.player.ToastHelper;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.EnterType;
import com.bilibili.adcommon.widget.AdNotificationDownloadDialog;
import com.bilibili.lib.ui.BaseAppCompatActivity;

public class AdNotificationQusActivity extends BaseAppCompatActivity {

    AdNotificationDownloadDialog dialog;

    private ADDownloadInfo downloadInfo;

    public static Intent createIntent(Context context, ADDownloadInfo adDownloadInfo) {
        Intent intent = new Intent(context, AdNotificationQusActivity.class);
        intent.putExtra("adDownloadInfo", adDownloadInfo);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only the field is replaced; the dialog's labels and the status captured by the
            // listeners keep their onCreate values.
            downloadInfo = intent.getParcelableExtra("adDownloadInfo");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        downloadInfo = intent.getParcelableExtra("adDownloadInfo");
        if (downloadInfo == null || downloadInfo.status == 0) {
            finish();
            return;
        }
        int status = downloadInfo.status;
        dialog = new AdNotificationDownloadDialog(this);
        // Not cancelable, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        // 1-4: download in progress, 6/11: stopped or not present
        if (status == 4 || status == 3 || status == 2 || status == 1) {
            showPauseState(dialog);
        } else if (status == 6 || status == 11) {
            showStartState(dialog);
        }
        // Flips the label to the opposite state before acting. It uses the status read in
        // onCreate, while the click goes to the manager with the current downloadInfo field.
        dialog.setOnStartListener(() -> {
            if (status == 4 || status == 3 || status == 2 || status == 1) {
                showStartState(dialog);
            } else if (status == 6 || status == 11) {
                showPauseState(dialog);
            }
            ApkDownloadManager.getInstance().handleDownloadClick(getApplicationContext(), downloadInfo, EnterType.NOTIFICATION);
            finish();
        });
        // Stops through the application context and shows the cancel toast before finishing.
        dialog.setOnDeleteListener(() -> {
            ApkDownloadManager.getInstance().stopDownload(getApplicationContext(), downloadInfo, EnterType.NOTIFICATION);
            ToastHelper.showShort(this, getString(ResourceIds4.StringIds.ad_cancel_download));
            finish();
        });
        dialog.setOnCloseListener(this::finish);
        dialog.show();
    }

    private void showPauseState(AdNotificationDownloadDialog dialog) {
        dialog.setStartLabel(getResources().getString(ResourceIds4.StringIds.ad_notification_dialog_pause));
        dialog.setStartDrawable(ContextCompat.getDrawable(this, ResourceIds4.DrawableIds.ic_pause_icon));
    }

    private void showStartState(AdNotificationDownloadDialog dialog) {
        dialog.setStartLabel(getResources().getString(ResourceIds4.StringIds.ad_notification_dialog_start));
        dialog.setStartDrawable(ContextCompat.getDrawable(this, ResourceIds4.DrawableIds.ic_begin_icon));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the finished activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
