package tv.danmaku.bili.ui.video.helper;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;

/**
 * The video detail page's sign-in gate: an action that needs an account runs when one is signed
 * in, and otherwise opens the sign-in screen instead.
 */
public class LoginNavigator {
    public static boolean isLoggedIn(Context context) {
        return BiliAccount.getInstance(context).isLoggedIn();
    }

    /** True when signed in; otherwise the sign-in screen opens and the action stops. */
    public static boolean checkLogin(Context context) {
        if (isLoggedIn(context)) {
            return true;
        }
        openLogin(context);
        return false;
    }

    public static void openLogin(Context context) {
        Router.getGlobal().withContext(context).open("activity://main/login/");
    }
}
