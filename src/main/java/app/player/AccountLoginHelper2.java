/*
 * Checks for a user login and starts one through the mall account service. The activity is held
 * only weakly, so the helper does not keep it alive. Both public methods stop early once that
 * activity is gone. Each one re-fetches the account service from the router if the cached
 * reference is null.
 */
package app.player;

import android.app.Activity;

import com.bilibili.opd.app.core.accountservice.AccountService;
import com.mall.base.context.MallContext;

import java.lang.ref.WeakReference;

public class AccountLoginHelper2 {
    private WeakReference<Activity>        activityRef;
    private AccountService accountManager;


    public AccountLoginHelper2(Activity activity) {
        // The activity is wrapped in a WeakReference, and every later call checks that it still
        // exists before using it.
        activityRef = new WeakReference<>(activity);
        accountManager = MallContext.getInstance().createRouter().getAccountService();
    }

    public void login() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }


        if (accountManager == null) {
            accountManager = MallContext.getInstance().createRouter().getAccountService();
        }
        if (!accountManager.isLogin()) {
            // Called only when isLogin() returns false. It is given the application context, not the
            // activity.
            accountManager.startLogin(activityRef.get().getApplicationContext(), null, -1);
        }
    }

    /**
     * Returns false when the activity has been released, even if the account service would report
     * a login.
     */
    public boolean isLoggedIn() {
        boolean isLoggedIn = false;
        if (activityRef == null || activityRef.get() == null) {
            return isLoggedIn;
        }
        if (accountManager == null) {
            accountManager = MallContext.getInstance().createRouter().getAccountService();
        }
        if (accountManager.isLogin()) {
            isLoggedIn = true;
        }

        return isLoggedIn;
    }
}
