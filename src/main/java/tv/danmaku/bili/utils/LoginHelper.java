package tv.danmaku.bili.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.player.ToastHelper;

import com.bilibili.lib.account.AccountException;
import com.bilibili.lib.account.BiliAccount;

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

    /** Signs out, says the sign-in has expired and, when toLogin, opens the sign-in screen. */
    public static void logoutWithToast(Context context, boolean toLogin) {
        BiliAccount.get(context).logoutQuietly();
        ToastHelper.showShort(context, R.string.login_expired_tips);
        if (toLogin) {
            context.startActivity(LoginActivity.createIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
