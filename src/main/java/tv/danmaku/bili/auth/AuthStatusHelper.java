package tv.danmaku.bili.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.bilibili.lib.account.BiliAccount;

/**
 * The account's real-name verification status as the auth screens last set it: 0 not passed,
 * 2 submitted for review, 3 passed; -1 when none was set. Kept per account.
 */
public class AuthStatusHelper {
    private static final String PREFS = "bili_auth_status";

    public static void setStatus(Context context, int status) {
        prefs(context).edit().putInt(key(context), status).apply();
    }

    public static int getStatus(Context context) {
        return prefs(context).getInt(key(context), -1);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(Context context) {
        return "status_" + BiliAccount.getInstance(context).getMid();
    }
}
