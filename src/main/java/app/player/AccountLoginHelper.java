/*
 * Static login gateway: callers register a LoginNavigator once, then the start methods forward to
 * it, and isLoggedIn reads the shared BiliAccount state.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.bilibili.lib.account.BiliAccount;

public class AccountLoginHelper {
    /**
     * Shared by all callers; while it is unset, both start methods silently do nothing.
     */
    private static LoginNavigator launcher;
    public static void setLauncher(LoginNavigator launcher) {
        AccountLoginHelper.launcher = launcher;
    }

    public static void startLoginFromActivity(Activity activity, int requestCode) {
        if (null != launcher) launcher.startLoginFromActivity(activity, requestCode);
    }

    public static void startLoginFromFragment(Fragment fragment, int requestCode) {
        if (null != launcher) launcher.startLoginFromFragment(fragment, requestCode);
    }

    public static boolean isLoggedIn(Context context) {
        if (context != null) {
            BiliAccount instance = BiliAccount.getInstance(context);
            // Logged in means a non-null instance, a valid token and loaded account info; a null
            // context gives false.
            return null != instance && instance.isTokenValid() && instance.getAccountInfo2() != null;
        }
        return false;
    }
}
