package tv.danmaku.bili.utils;

import android.text.TextUtils;

import com.bilibili.lib.account.AccountException;

/**
 * What the account screens show for a failed sign-in step.
 */
public final class LoginHelper {

    private LoginHelper() {
    }

    /** The server's message for the failure, or the screen's own text when it sent none. */
    public static String getErrorMessage(AccountException e, String fallback) {
        String message = e == null ? null : e.getMessage();
        return TextUtils.isEmpty(message) ? fallback : message;
    }
}
