/*
 * Builds and shows the upgrade prompt for a BiliUpgradeInfo, holding the activity only weakly.
 * handleUpgrade and showDialog lead to createDialog, which reports the show, inflates the layout,
 * sets the network hint, fills text from buildContent and wires the checkbox, cancel and ok
 * buttons. The ok button hands off to handlePolicy, which picks download, market or URL by the
 * info's policy code. Forced upgrades hide cancel and keep the dialog open, and subclasses can
 * override createDialog to adjust the dialog before it is shown.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.Nullable;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.update.model.BiliUpgradeInfo;

public class UpdateDialogHelper implements UpdateHandler {
    /**
     * Weak so the activity is not kept alive by this helper; get() is re-read at each use because
     * it returns null once the activity is gone.
     */
    WeakReference<Activity> activityRef;

    public UpdateDialogHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleUpgrade(BiliUpgradeInfo result, boolean isAuto) {
        // A null info or a gone or finishing activity drops the callback without showing anything.
        if (result != null && activityRef.get() != null && !activityRef.get().isFinishing())
            showDialog(result, isAuto);
    }

    public void showDialog(BiliUpgradeInfo result, boolean isAuto) {
        Dialog dlg = createDialog(result, isAuto);
        if (dlg != null) dlg.show();
    }

    @Nullable
    protected Dialog createDialog(final BiliUpgradeInfo result, final boolean isAuto) {
        if (result == null || activityRef.get() == null || activityRef.get().isFinishing())
            return null;

        // Reported before any view work, with "1" for this dialog and the type code from
        // toTypeCode.
        DialogShowStats.report("1");
        DialogClickStats.reportShow("1", toTypeCode(isAuto));
        UpgradeStats.reportShow("1", isAuto);

        final Dialog dialog = new AppCompatDialog(activityRef.get(), R.style.AppTheme_AppCompat_Dialog_NoTitle);
        dialog.setContentView(R.layout.update_dialog);
        // Starts hidden; UpdateReminderDialog makes it visible for non-forced upgrades.
        dialog.findViewById(R.id.update_ignore_version).setVisibility(View.GONE);

        // wifi hint
        if(WifiUtils2.isWifi(activityRef.get())) {
            dialog.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(View.GONE);
        } else if(ConfigManager3.isFreeDataUser(activityRef.get())) {
            // 不是在 wifi 环境下且是免流用户需要弹弹窗提醒一下
            showFreeDataHint(dialog, activityRef.get());
        } else {
            dialog.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(View.VISIBLE);
        }

        // update title
        TextView dialog_title = (TextView) dialog.findViewById(R.id.update_title);
        if (!TextUtils.isEmpty(result.getTitle()) && dialog_title != null) {
            dialog_title.setText(result.getTitle());
        }
        // update content
        TextView dialog_content = (TextView) dialog.findViewById(R.id.update_content);
        String content = buildContent(activityRef.get(), result);
        dialog_content.setText(content);
        // update checkbox
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.update_ignore_version);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking stores this build's version code as ignored, and unchecking writes
                    // 0, so only the latest toggle counts.
                    UpgradePrefs.setIgnoredVersion(activityRef.get(), result.versionCode());
                } else {
                    UpgradePrefs.setIgnoredVersion(activityRef.get(), 0);
                }
            }
        });
        // update cancel button
        Button cancelBtn = (Button) dialog.findViewById(R.id.update_cancel);
        if (result.forceUpgrade()) {
            //hide the cancel button and forbid the user to cancel this dialog
            cancelBtn.setVisibility(View.GONE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Any key event dismisses the dialog and finishes the host activity; only the
                    // back key is reported as consumed.
                    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                        dialog.dismiss();
                        activityRef.get().finish();
                    }
                    return (keyCode == KeyEvent.KEYCODE_BACK);
                }
            });
        } else {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel logs a click with action "1" and then a cancel with "2" to both stats
                    // sinks before dismissing.
                    DialogClickStats.reportClick("1", toTypeCode(isAuto), "1");
                    UpgradeStats.reportClick("1", isAuto, "1");
                    DialogClickStats.reportCancel("1", toTypeCode(isAuto), "2");
                    UpgradeStats.reportCancel("1", isAuto, "2");
                    dialog.dismiss();
                }
            });
        }
        // update ok button
        Button okBtn = (Button) dialog.findViewById(R.id.update_ok);
        // Same three-part patch test as buildContent, so button and content agree on whether a
        // patch is offered. It runs after showFreeDataHint, so the patch label replaces the
        // free-data text.
        if (result.getPolicy() == 0 && UpgradeInstaller.isPatchSupported() && result.getPatch() != null) {
            // incremental upgrade: show the patch size on the button
            okBtn.setText(String.format(activityRef.get().getString(R.string.update_confirm_incremental_fmt), SizeFormatter.format(result.getPatch().getSize())));
            okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityRef.get().getResources().getDimensionPixelSize(R.dimen.text_size_small));
        }
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged before handlePolicy, so the click counts even when handlePolicy returns
                // early.
                DialogShowStats.report("2");
                DialogClickStats.reportClick("1", toTypeCode(isAuto), "2");
                UpgradeStats.reportClick("1", isAuto, "2");

                handlePolicy(result, isAuto);

                // A forced upgrade leaves the dialog open after the policy action starts.
                if (! result.forceUpgrade()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void showFreeDataHint(Dialog dialog, Context context) {
        dialog.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(View.GONE);

        TextView okBtn = (TextView) dialog.findViewById(R.id.update_ok);
        if(context != null) {
            okBtn.setText(R.string.update_confirm_free_data);
        }
    }

    /**
     * Example: no gray test and no usable patch gives version, size, a blank line, the info
     * heading and the raw content; a gray test adds its notice first, and a usable patch adds a
     * patch size line after the size.
     */
    private String buildContent(Context context, BiliUpgradeInfo info) {
        StringBuilder builder = new StringBuilder();
        if(info.grayTest()) {
            builder.append(context.getString(R.string.update_gray_test)).append('\n');
        }
        builder.append(context.getString(R.string.update_version)).append(info.getVersion()).append('\n');
        builder.append(context.getString(R.string.update_size)).append(SizeFormatter.format(info.getSize())).append('\n');
        if (info.getPolicy() == 0 && UpgradeInstaller.isPatchSupported() && info.getPatch() != null) {
            builder.append(context.getString(R.string.update_size_patch)).append(SizeFormatter.format(info.getPatch().getSize())).append('\n');
        }
        builder.append('\n').append(context.getString(R.string.update_info)).append('\n');
        builder.append(info.getContent());
        return builder.toString();
    }

    private void handlePolicy(BiliUpgradeInfo result, boolean isAuto) {
        // Re-checked because the click can arrive after the activity has begun finishing.
        if (activityRef.get() == null || activityRef.get().isFinishing())
            return;

        BLog.event("try up to date: new build " + result.versionCode() + ", via " + result.getPolicy());
        final Activity act = activityRef.get();
        // Policy 0 downloads in-app with false for the third argument, 1 tries the market and
        // falls back to the policy URL, 2 opens the URL directly; any other value only logs.
        switch (result.getPolicy()) {
            case 0:
                UpgradeLauncher.startDownload(act, result, false, isAuto);
                break;
            case 1:
                if (! UpgradeLauncher.openMarket(act)) {
                    // try custom url
                    UpgradeLauncher.openUrl(act, result.getPolicyUrl());
                }
                break;
            case 2:
                UpgradeLauncher.openUrl(act, result.getPolicyUrl());
                break;
        }
    }

    @Override
    public void showMessage(String msg) {
        if (!(activityRef.get() == null || activityRef.get().isFinishing())) {
            ToastHelper.showShort(activityRef.get(), msg);
        }
    }

    private String toTypeCode(boolean isAuto) {
        // Automatic checks map to "2", others to "1"; only DialogClickStats takes this code,
        // UpgradeStats takes the boolean.
        return isAuto ? "2" : "1";
    }
}
