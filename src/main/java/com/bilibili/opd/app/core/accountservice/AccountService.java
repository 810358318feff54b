package com.bilibili.opd.app.core.accountservice;

import android.content.Context;
import android.os.Bundle;

import com.bilibili.lib.account.subscribe.AccountListener;

/**
 * The account as a business module sees it: sign-in state, the signed-in mid, its access key and
 * the account's topics.
 */
public interface AccountService {
    void startLogin(Context context, Bundle extras, int requestCode);

    boolean isLogin();

    long getMid();

    void subscribe(AccountListener subscriber);

    AccountSnapshot getSnapshot();

    /** Null when nobody is signed in. */
    AccessToken getAccessToken();
}
