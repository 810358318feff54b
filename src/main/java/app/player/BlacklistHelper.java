/*
 * Asks the user to confirm adding an id to the blacklist, then sends add or remove requests
 * through RelationApi and reports each outcome through a BlacklistCallback. The add path goes
 * showConfirmDialog, then the positive button, then onConfirm, then sendAddRequest.
 * removeFromBlacklist calls sendRemoveRequest directly, with no dialog. Both request paths read
 * the current account's access key when the request is sent, show a toast when it fails, and then
 * call onFailure. The callback may be null at every step.
 */
package app.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.relation.api.RelationApi;
import com.bilibili.okretro.ApiCallback;

import tv.danmaku.bili.AppResources;

public class BlacklistHelper {

    /**
     * onConfirm fires only on the add path, once the user taps confirm and before the request
     * starts. onSuccess or onFailure then fires once, with the request's result.
     */
    public interface BlacklistCallback {
        void onSuccess();

        void onFailure();

        void onConfirm();
    }

    /**
     * id and type are passed unchanged to RelationApi. If the user leaves the dialog without
     * tapping a button, for example with the back key, no request is sent and no callback method
     * runs.
     */
    public static void showConfirmDialog(final Activity activity, final long id, final int type,
                                         final BlacklistCallback callback) {

        // setCanceledOnTouchOutside(false) is applied to the dialog returned by show(), so a tap
        // outside it does not close it.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(AppResources.StringRes2.blacklist_alert_dialog_tiltle))
                .setMessage(AppResources.StringRes2.blacklist_alert_dialog_content)
                .setNegativeButton(AppResources.StringRes2.br_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(AppResources.StringRes2.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            // This runs before the request is sent, so the caller is told of the
                            // confirm even when the request later fails.
                            callback.onConfirm();
                        }
                        sendAddRequest(activity, id, type, callback);
                    }
                })
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * The remove path skips both the confirmation dialog and onConfirm.
     */
    public static void removeFromBlacklist(Activity activity, long id, int type, BlacklistCallback callback) {
        sendRemoveRequest(activity, id, type, callback);
    }

    private static void sendAddRequest(final Activity activity, long id, int type, final BlacklistCallback callback) {
        // The access key comes from the account singleton, reached through the application
        // context, so the activity itself is not passed to the account lookup.
        RelationApi.addToBlackList(BiliAccount.getInstance(activity.getApplicationContext()).getAccessKey(),
                id, type, new ApiCallback<Void>() {
                    @Override
                    public boolean isCancel() {
                        // Ties the request to the activity's lifecycle: once the activity is
                        // finishing, the callback reports itself as cancelled.
                        return activity.isFinishing();
                    }

                    @Override
                    public void onSuccess(@Nullable Void response) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        String message = null;
                        // Only a BiliApiException supplies the toast text. Any other throwable, or
                        // a BiliApiException with a null or empty message, falls through to the
                        // generic failure string.
                        if (t instanceof BiliApiException) {
                            message = t.getMessage();
                        }

                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showShort(activity.getApplicationContext(),
                                    message);
                        } else {
                            ToastUtils.showShort(activity.getApplicationContext(),
                                    AppResources.StringRes2.blacklist_add_operate_failed);

                        }

                        // The failure callback runs after the toast, whichever message was shown.
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }

    private static void sendRemoveRequest(final Activity activity, long id, int type, final BlacklistCallback callback) {
        // Mirrors sendAddRequest; only the RelationApi call and the fallback failure string
        // differ.
        RelationApi.removeFromBlackList(BiliAccount.getInstance(activity.getApplicationContext()).getAccessKey(),
                id, type, new ApiCallback<Void>() {

                    @Override
                    public boolean isCancel() {
                        return activity.isFinishing();
                    }

                    @Override
                    public void onSuccess(@Nullable Void response) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        String message = null;
                        if (t instanceof BiliApiException) {
                            message = t.getMessage();
                        }

                        // An empty server message falls back to the delete-specific failure
                        // string, not the add one.
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showShort(activity.getApplicationContext(),
                                    message);
                        } else {
                            ToastUtils.showShort(activity.getApplicationContext(),
                                    AppResources.StringRes2.blacklist_delete_message_failed);

                        }
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
    }
}
