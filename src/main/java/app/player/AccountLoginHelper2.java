package app.player;

import android.app.Activity;

import com.mall.base.context.MallContext;

import java.lang.ref.WeakReference;

public class AccountLoginHelper2 {
    /**
     * Held weakly, so this helper does not keep the activity alive.
     */
    private WeakReference<Activity>        activityRef;
    private com.bilibili.opd.app.core.accountservice.d accountManager;


    public AccountLoginHelper2(Activity activity) {
        activityRef = new WeakReference<>(activity);
        accountManager = MallContext.getInstance().getConfig().getAccountService();
    }

    public void login() {
        // Returns silently once the activity is gone.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }


        // Fetched again if it was null when this helper was built.
        if (accountManager == null) {
            accountManager = MallContext.getInstance().getConfig().getAccountService();
        }
        if (!accountManager.a()) {
            // Called only when a() returns false. It is given the application context, not the
            // activity.
            accountManager.a(activityRef.get().getApplicationContext(), null, -1);
        }
    }

    public boolean isLoggedIn() {
        boolean isLoggedIn = false;
        // Reports false whenever the activity is gone, whatever the account state.
        if (activityRef == null || activityRef.get() == null) {
            return isLoggedIn;
        }
        if (accountManager == null) {
            accountManager = MallContext.getInstance().getConfig().getAccountService();
        }
        if (accountManager.a()) {
            isLoggedIn = true;
        }

        return isLoggedIn;
    }
}
