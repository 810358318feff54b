/*
 * Maps the signed-in account to a string user id for player storage: a positive account id becomes
 * its decimal text and anything else becomes "guest", and each lookup stores its answer in
 * cachedUserId.
 */
package com.bilibili.playerdb.basic;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.lib.account.BiliAccount;

public class AccountUserIdProvider implements UserIdProvider {

    private String cachedUserId;
    private Context context;

    public AccountUserIdProvider(Context c) {
        context = c.getApplicationContext();
    }

    public String currentUserId() {
        return getUserId(false);
    }

    @Override
    public String getUserId(boolean fromCache) {
        // fromCache only skips the account lookup once an earlier call has filled the cache;
        // currentUserId always passes false.
        if (fromCache && !TextUtils.isEmpty(cachedUserId)) return cachedUserId;
        long mid = getAccountId(context);
        if (mid > 0) {
            cachedUserId = String.valueOf(mid);
        } else {
            cachedUserId = "guest";
        }
        return cachedUserId;
    }

    public static long getAccountId(Context context) {
        long mid = BiliAccount.getInstance(context).getMid();
        if (mid <= 0) mid = -1;
        return mid;
    }
}
