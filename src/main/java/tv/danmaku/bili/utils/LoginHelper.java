package tv.danmaku.bili.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.player.ToastHelper;

import bolts.Task;

import com.bilibili.lib.account.AccountException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.login.LoginActivity;

/**
 * What the account screens show for a failed sign-in step, and the sign-out when the server no
 * longer takes the account's key.
 */
public final class LoginHelper {

    private LoginHelper() {
    }

    /** The server's message for the failure, or the screen's own text when it sent none. */
    public static String getErrorMessage(AccountException e, String fallback) {
        String message = e == null ? null : e.getMessage();
        return TextUtils.isEmpty(message) ? fallback : message;
    }

    /**
     * action://main/auth-status-error, called when the server refuses the session (codes -2 and
     * -101): the app signs out and says so.
     */
    public static class LogoutRouteHandler implements Action<Task<Void>> {
        @Override
        public Task<Void> act(RouteRequest2 request) {
            ToastHelper.showShort(request.context, R.string.br_auth_status_error_toast);
            return Task.callInBackground(() -> {
                BiliAccount.get(request.context).logoutQuietly();
                return null;
            });
        }
    }

    /** Signs out, says the sign-in has expired and, when toLogin, opens the sign-in screen. */
    public static void logoutWithToast(Context context, boolean toLogin) {
        BiliAccount.get(context).logoutQuietly();
        ToastHelper.showShort(context, R.string.login_expired_tips);
        if (toLogin) {
            context.startActivity(LoginActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
