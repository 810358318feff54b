/*
 * Shows the manual update dialog for a version info and carries out the chosen update route.
 * showUpdate leads to showDialog, and both rely on createDialog, which a subclass may extend.
 * createDialog fills in the version text and a network hint, wires the ignore-version checkbox
 * (hidden here), the cancel and confirm buttons, and reports show, click and close events. Confirm
 * calls handlePolicy, which starts an in-app download, opens an app market or opens a browser,
 * depending on the policy. The activity is reached only through a weak reference and is re-checked
 * for null and finishing before dialogs are built or routes run.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.infoeyes.InfoEyesManager;

import java.lang.ref.WeakReference;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.update.BiliUpdateVerInfo;
import tv.danmaku.bili.update.FileSizeKt;
import tv.danmaku.bili.update.FreeDataKt;
import tv.danmaku.bili.update.UpdateActionReporter;
import tv.danmaku.bili.update.UpdateApkHelper;
import tv.danmaku.bili.update.UpdateDialogReporter;
import tv.danmaku.bili.update.UpdateDownloadHelper;

public class UpdateDialogHelper2 implements UpdateCallback {

    /**
     * A weak reference, so this helper does not keep the activity from being collected. Each use
     * calls get() again, since the result can become null.
     */
    WeakReference<Activity> activityRef;

    public UpdateDialogHelper2(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void showUpdate(final BiliUpdateVerInfo info, boolean background) {
        // Nothing is shown for null info, or when the activity is gone or finishing.
        if (info != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            showDialog(info, background);
        }
    }

    @Override
    public void showMessage(String message) {
        if (this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            ToastHelper.showShort(this.activityRef.get(), message);
        }
    }

    public void showDialog(final BiliUpdateVerInfo info, final boolean background) {
        Dialog dialog = createDialog(info, background);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Returns null for null info or for a gone or finishing activity. Otherwise the manual action
     * and the show event are reported while the dialog is built, before show() is called.
     */
    protected Dialog createDialog(final BiliUpdateVerInfo info, final boolean background) {
        if (info == null || this.activityRef.get() == null || this.activityRef.get().isFinishing()) {
            return null;
        }
        UpdateActionReporter.reportManual("1");
        UpdateDialogReporter.reportShow("1", toSourceId(background));
        final Dialog updateDialog = new AppCompatDialog(this.activityRef.get(), R.style.AppTheme_AppCompat_Dialog_NoTitle);
        updateDialog.setContentView(R.layout.update_dialog);

        // hide ignore_version by default, update reminder dialog will show it on demand
        updateDialog.findViewById(R.id.update_ignore_version).setVisibility(View.GONE);

        // The network hint has three cases. On Wi-Fi it is hidden. Off Wi-Fi with free data
        // active, the hint is hidden and the OK label is changed. Otherwise the hint is shown.
        boolean onWifi = UpdateDownloadHelper.isWifiConnected(this.activityRef.get());

        if (onWifi) {
            updateDialog.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(View.GONE);
        } else if (FreeDataKt.isFreeDataActive(this.activityRef.get())) {
            bindFreeDataHint(updateDialog, this.activityRef.get());
        } else {
            updateDialog.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(View.VISIBLE);
        }

        ((TextView) updateDialog.findViewById(R.id.update_content)).setText(buildUpdateMessage(this.activityRef.get(), info));

        ((CheckBox) updateDialog.findViewById(R.id.update_ignore_version)).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box stores this build, cast to int, as the ignored version that
                // isIgnoredVersion later compares against. Unchecking it writes 0.
                if (isChecked) {
                    BiliPreferences.getInstance(activityRef.get()).putInt("pref.update.ignore_version", (int) info.build);
                    InfoEyesManager.reportDeprecatedStatic("popup_ignore_click");
                } else {
                    BiliPreferences.getInstance(activityRef.get()).putInt("pref.update.ignore_version", 0);
                }
            }
        });

        Button cancelBtn = (Button) updateDialog.findViewById(R.id.update_cancel);
        // A forced upgrade gets no cancel button; leaving the dialog is handled by the key
        // listener below instead.
        if (info.forceUpgrade()) {
            cancelBtn.setVisibility(View.GONE);
            updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Any key event while the activity is alive dismisses the dialog and finishes
                    // the activity. Only Back is reported as consumed, so other keys still get
                    // default handling afterwards.
                    if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                        dialog.dismiss();
                        activityRef.get().finish();
                    }
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        } else {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InfoEyesManager.reportDeprecatedStatic("popup_refuse_click");
                    UpdateDialogReporter.reportClick("1", toSourceId(background), "1");
                    UpdateDialogReporter.reportClose("1", toSourceId(background), "2");
                    updateDialog.dismiss();
                }
            });
        }

        Button okBtn = (Button) updateDialog.findViewById(R.id.update_ok);
        // An incremental patch is offered only for policy 0 with patch support and patch data
        // present. The label then shows the patch size in the smaller text size and replaces the
        // free-data label set above.
        if (info.policy == 0 && UpdateApkHelper.isPatchSupported() && info.patch != null) {
            okBtn.setText(String.format(this.activityRef.get().getString(R.string.update_confirm_incremental_fmt),
                    FileSizeKt.formatSize(info.patch.size)));
            okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activityRef.get().getResources().getDimensionPixelSize(R.dimen.text_size_small));
        }

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InfoEyesManager.reportDeprecatedStatic("popup_accept_click");
                UpdateActionReporter.reportManual("2");
                UpdateDialogReporter.reportClick("1", toSourceId(background), "2");
                // handlePolicy runs before any dismissal. A forced-upgrade dialog stays open after
                // confirm.
                handlePolicy(info, background);
                if (!info.forceUpgrade()) {
                    updateDialog.dismiss();
                }
            }
        });

        // Touches outside do not close the dialog, though Back still cancels it for non-forced
        // updates.
        updateDialog.setCanceledOnTouchOutside(false);
        return updateDialog;
    }

    /**
     * context is only checked for null before the relabelling; the indicator is hidden either way.
     */
    private void bindFreeDataHint(Dialog updateDialog, Context context) {
        updateDialog.findViewById(R.id.umeng_update_wifi_indicator).setVisibility(View.GONE);
        TextView ok = (TextView) updateDialog.findViewById(R.id.update_ok);
        if (context != null) {
            ok.setText(R.string.update_confirm_free_data);
        }
    }

    /**
     * Lines appear in this order: the update_gray_test notice when grayTest() is true, the
     * version, the full size, the patch size when the same patch condition as the OK button holds,
     * a blank line, the info header, and then the info text.
     */
    private String buildUpdateMessage(Context context, BiliUpdateVerInfo info) {
        StringBuilder sb = new StringBuilder();
        if (info.grayTest()) {
            sb.append(context.getString(R.string.update_gray_test)).append('\n');
        }

        sb.append(context.getString(R.string.update_version)).append(info.version).append('\n');
        sb.append(context.getString(R.string.update_size)).append(FileSizeKt.formatSize(info.size)).append('\n');
        if (info.policy == 0 && UpdateApkHelper.isPatchSupported() && info.patch != null) {
            sb.append(context.getString(R.string.update_size_patch)).append(FileSizeKt.formatSize(info.patch.size)).append('\n');
        }
        sb.append('\n').append(context.getString(R.string.update_info)).append('\n');
        sb.append(info.info);

        return sb.toString();
    }

    private void handlePolicy(BiliUpdateVerInfo info, boolean background) {
        if (activityRef.get() == null || activityRef.get().isFinishing()) {
            return;
        }

        BLog.event("try up to date: new build " + info.build + ", via " + info.policy);

        Activity activity = activityRef.get();
        // Policy 0 downloads in-app with the automatic flag off. Policy 1 tries an app market and
        // falls through to the browser if that fails. Policy 2 opens the browser at policyUrl. Any
        // other policy does nothing. Example: policy 1 with no eligible market handler opens
        // policyUrl in a browser.
        switch (info.policy) {
            case 0:
                UpdateDownloadHelper.startDownload(activity, info, false, background);
                break;
            case 1:
                if (openMarket(activity)) {
                    break;
                }
                // fallback
            case 2:
                openBrowser(activity, info.policyUrl);
                break;
        }
    }

    /**
     * Resolves the market details URI for this app's own package and launches its default handler.
     * This is skipped when the handler's activity name starts with the prefix isGooglePlayPackage
     * checks. Returns false when nothing resolves, when that check applies, or when startActivity
     * throws.
     */
    private boolean openMarket(@NonNull Context context) {
        String packageName = context.getPackageName();
        boolean success = false;
        Intent intent;

        PackageManager packageManager = context.getPackageManager();
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null) {
            String appPackage = info.activityInfo.name;
            if (!TextUtils.isEmpty(appPackage) && !isGooglePlayPackage(appPackage)) {
                try {
                    // NEW_TASK lets the start work from a non-activity context as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    success = true;
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        return success;
    }

    private boolean isGooglePlayPackage(@NonNull final String packageName) {
        return packageName.startsWith("com.google.android.finsky");
    }

    /**
     * Uses a fixed default address when url is null or empty, then launches the first matching
     * handler whose package name does not contain "bili".
     */
    private void openBrowser(@NonNull Context context, @Nullable String url) {
        final PackageManager packageManager = context.getPackageManager();
        Uri uri = Uri.parse(TextUtils.isEmpty(url) ? "https://app.videosite.example" : url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean success = false;
        if (activities != null) {
            for (ResolveInfo info : activities) {
                ActivityInfo ai = info.activityInfo;
                if (ai != null) {
                    String packageName = ai.packageName;
                    if (packageName.contains("bili") || packageName.contains("bilibili") || info.activityInfo == null) {
                        continue;
                    }

                    try {
                        BLog.i("update.manual", "open browser: " +ai.packageName + ", " + ai.name);

                        // The explicit component sends the intent straight to this handler instead
                        // of the system chooser. If the start throws, the loop moves on to the
                        // next handler.
                        intent.setComponent(new ComponentName(ai.packageName, ai.name));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        success = true;
                        break;
                    } catch (Exception e) {
                        // try next one
                    }
                }
            }
        }

        // A toast tells the user that no handler could be launched, including when the query
        // returned none.
        if (!success) {
            ToastHelper.showShort(context, context.getString(R.string.update_cannot_find_web));
        }
    }

    /**
     * Maps background to source id "2" and foreground to "1" for the dialog reports.
     */
    private String toSourceId(boolean background) {
        return background ? "2" : "1";
    }

}
