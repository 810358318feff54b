/*
 * A settings row for device management. A tap fetches the user's safety info on a background
 * thread, then on the UI thread does one of three things: opens the device validation page if the
 * phone is verified, offers a dialog to bind a phone if it is not, or shows an error toast.
 * getErrorMessage turns an AccountException into toast text, preferring its own message, then a
 * passport or API exception message found within maxCauseDepth causes, then the default string.
 */
package com.bilibili.app.preferences.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.player.EventReporter2;
import app.player.ToastHelper;
import app.player.ThemeUtils;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.api.BiliApiException;
import com.bilibili.app.preferences.PreferenceResources;
import com.bilibili.app.preferences.utils.RouteLauncher;
import com.bilibili.lib.account.AccountException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.UserSafeInfo;
import com.bilibili.lib.passport.BiliPassportException;
import com.bilibili.lib.router.Router;

import java.util.concurrent.Callable;

import tv.danmaku.bili.widget.preference.BLPreference;

public class BLPreference_DeviceManager extends BLPreference {
    //region variables
    private static int maxCauseDepth = 3;
    //endregion

    //region construct
    public BLPreference_DeviceManager(Context context) { super(context); }

    public BLPreference_DeviceManager(Context context, AttributeSet attributeSet) { super(context, attributeSet); }

    public BLPreference_DeviceManager(Context context, AttributeSet attributeSet, int i) { super(context, attributeSet, i); }
    //endregion

    @Override protected void onClick() {
        super.onClick();

        // The result of getUserSafeInfo2() is handled in the continuation below, which reads any
        // error from task.getError().
        Task.callInBackground(new Callable<UserSafeInfo>() {
            @Override public UserSafeInfo call() throws Exception {
                // Task.callInBackground runs this off the UI thread, and any exception thrown here
                // becomes the task's error instead of reaching the caller.
                return BiliAccount.getInstance(getContext()).getUserSafeInfo2();
            }
        }).continueWith(new Continuation<UserSafeInfo, Void>() {
            @Override public Void then(Task<UserSafeInfo> task) throws Exception {
                // If no Activity can be found from getContext() when the result arrives, the result is
                // dropped without any message.
                Activity activity = ThemeUtils.findActivity(getContext());
                if (activity != null) {
                    // Success needs both a completed task and a non-null result. Everything else
                    // goes to the error branch.
                    if (task.isCompleted() && task.getResult() != null) {
                        UserSafeInfo userSafeInfo = task.getResult();
                        // A result with no account_info counts as a server error and gets the
                        // default toast.
                        if (userSafeInfo.account_info != null) {
                            if (userSafeInfo.account_info.tel_verify) {
                                // The click event is reported only on the verified path, just
                                // before the validation page opens.
                                EventReporter2.report(true, "main.security-private.device-manage.0.click");
                                RouteLauncher.openUrl(activity, "https://www.videosite.example/h5/validate/device", true);
                            } else {
                                // The negative button has a null listener, so it only dismisses
                                // the dialog. The positive button opens the bind-phone route with
                                // this Activity.
                                new AlertDialog.Builder(activity)
                                    .setTitle(PreferenceResources.string.dialog_bind_phone_title)
                                    .setMessage(PreferenceResources.string.dialog_bind_phone_content)
                                    .setPositiveButton(PreferenceResources.string.dialog_bind_positive_btn, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Router.getGlobal().withContext(activity).open("action://main/bind-phone");
                                        }
                                    })
                                    .setNegativeButton(PreferenceResources.string.dialog_bind_negative_btn, null)
                                    .show();
                            }
                        } else {
                            ToastHelper.showShort(getContext(), activity.getString(PreferenceResources.string.tips_server_error_default));
                        }
                    } else {
                        // onFail
                        Exception error = task.getError();
                        // Only AccountException errors go through getErrorMessage. Other errors
                        // get the default text, as does a task that completed with a null result
                        // and no error.
                        if (error != null && error instanceof AccountException) {
                            ToastHelper.showShort(getContext(), getErrorMessage((AccountException) error, activity.getString(PreferenceResources.string.tips_server_error_default)));
                        } else {
                            ToastHelper.showShort(getContext(), activity.getString(PreferenceResources.string.tips_server_error_default));
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    //region 获取异常信息
    private static String getErrorMessage(AccountException exception, String defaultErrorMessage) {
        // The default is kept when exception is null, or when neither it nor the causes walked
        // below yield a usable message.
        String message = defaultErrorMessage;
        if (exception != null) {
            if (!TextUtils.isEmpty(exception.getMessage())) {
                message = exception.getMessage();
            } else {
                // walk the cause chain, at most maxCauseDepth levels deep
                Throwable cause = exception;
                int depth = 0;
                // Example with maxCauseDepth 3: an AccountException with an empty message has
                // cause A, some other exception, and A's cause B is a BiliApiException with
                // message "x". At depth 1 the loop checks A and goes on; at depth 2 it checks B
                // and returns "x". A match at the fourth level is never checked, because the loop
                // stops once depth reaches 3.
                do {
                    depth += 1;
                    // A null cause fails both instanceof tests, and the while check then ends the
                    // loop.
                    cause = cause.getCause();
                    if (((cause instanceof BiliPassportException) || (cause instanceof BiliApiException)) && !TextUtils.isEmpty(cause.getMessage())) {
                        // Only passport or API exception messages are taken, so a non-empty
                        // message on any other cause is passed over.
                        return cause.getMessage();
                    }
                } while (cause != null && depth < maxCauseDepth);
            }
        }
        return message;
    }
    //endregion
}
