/*
 * Turns an exception from a comment request into at most one short toast.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.api.BiliApiException;

import java.io.IOException;

public final class CommentErrorHandler {

    public static void showError(Context context, Exception error) {
        showError(context, error, false);
    }

    public static void showError(Context context, Exception error, boolean ignoreNetwork) {
        String errorInfo = error.getMessage();
        boolean handled = false;
        if (error instanceof BiliApiException) {
            BiliApiException bae = (BiliApiException) error;
            int errorCode = bae.mCode;
            // Only code 12035 gets its own string; any other code keeps the exception's message,
            // falling back to the default string if that is empty.
            switch (errorCode) {
                case 12035:
                    errorInfo = context.getString(AppResources2.StringResources.blocked_operation_msg);
                    break;
            }
        } else if (error instanceof IOException) {
            errorInfo = ignoreNetwork ? null : context.getString(AppResources2.StringResources.comment2_network_error);
            // Marking handled skips the default fallback, so with ignoreNetwork true an
            // IOException ends with a null message and no toast.
            handled = true;
        }
        if (!handled && TextUtils.isEmpty(errorInfo)) {
            errorInfo = context.getString(AppResources2.StringResources.operation_msg_default);
        }
        if (!TextUtils.isEmpty(errorInfo)) {
            ToastHelper.showShort(context, errorInfo);
        }
    }
}
