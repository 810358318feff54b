/*
 * Resolves the user id string for the player database. It uses the logged-in account's numeric id
 * when that is positive and the fixed guest id otherwise, and caches whichever value was computed
 * last.
 */
package tv.danmaku.biliplayer.features.breakpoint;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.playerdb.basic.UserIdProvider;

public class AccountIdProvider implements UserIdProvider {

    private String cachedUserId;
    private Context appContext;

    public AccountIdProvider(Context context) {
        this.appContext = context.getApplicationContext();
    }


    @Override
    public String getUserId(boolean useCache) {
        // An empty cache forces a fresh lookup even when caching is requested. A cached guest id
        // is returned as is, so a later login is only seen with useCache false.
        if (useCache && !TextUtils.isEmpty(cachedUserId)) {
            return cachedUserId;
        }

        long mid = getAccountId(appContext);
        if (mid > 0) {
            cachedUserId = String.valueOf(mid);
        } else {
            cachedUserId = getGuestId();
        }
        return cachedUserId;
    }

    public static long getAccountId(Context appContext) {
        BiliAccount accounts = BiliAccount.getInstance(appContext);
        long mid = accounts.getMid();
        // Zero and negative ids both become -1, so callers only test for a positive value.
        return mid > 0 ? mid : -1;
    }

    public static String getGuestId() {
        return "guest";
    }
}
