package com.bilibili.opd.app.bizcommon.context;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.opd.app.core.accountservice.AccountService;

/**
 * Holds back a route of the module's scheme that asks for sign-in ("_login", put by the route
 * table) while no one is signed in, and starts the sign-in instead, with the given request code.
 */
public class ServiceInterceptor implements IntentInterceptor {
    private final ServiceManager services;
    private final int loginRequestCode;
    private final String scheme;

    public ServiceInterceptor(ServiceManager services, int loginRequestCode, String scheme) {
        this.services = services;
        this.loginRequestCode = loginRequestCode;
        this.scheme = scheme;
    }

    @Override
    public boolean handleIntent(Intent intent, int requestCode, Context context) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !scheme.equals(uri.getScheme()) || !intent.getBooleanExtra("_login", false)) {
            return false;
        }
        AccountService account = services.getAccountService();
        if (account == null || account.isLogin()) {
            return false;
        }
        account.startLogin(context, intent.getExtras(), loginRequestCode);
        return true;
    }
}
