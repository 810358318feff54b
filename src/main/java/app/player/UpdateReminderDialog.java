/*
 * Reminder variant of the upgrade dialog that lets non-forced upgrades be ignored, records each
 * reminder and swallows messages.
 */
package app.player;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.Nullable;
import android.view.View;

import tv.danmaku.bili.update.model.BiliUpgradeInfo;

public class UpdateReminderDialog extends UpdateDialogHelper {

    public UpdateReminderDialog(Activity activity) {
        super(activity);
    }

    @Override
    @Nullable
    protected Dialog createDialog(BiliUpgradeInfo result, boolean isAuto) {
        Dialog dialog = super.createDialog(result, isAuto);
        // super only returns a dialog for a non-null result, so result is read just then.
        if (dialog != null && ! result.forceUpgrade()) {
            // support ignore
            dialog.findViewById(R.id.update_ignore_version).setVisibility(View.VISIBLE);
        }
        // Recorded even when super returned null.
        UpgradePrefs.recordReminderShown(activityRef.get());
        return dialog;
    }

    @Override
    public void showMessage(String msg) {
        // do nothing
    }
}
