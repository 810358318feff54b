/*
 * Static helpers for messaging entry points: opening contacts behind the login and sleep gates,
 * the same not-guest check with its toast, and reading the stored create-group menu version, which
 * is 0 when unset.
 */
package com.bilibili.bplus.im.communication;

import android.app.Activity;
import android.content.Context;

import app.player.AccountLoginHelper;
import app.player.AppEnvironment;
import app.player.AppResources9;
import app.player.EventTracker2;
import app.player.IMCore;
import app.player.ToastHelper;

import com.bilibili.base.PreferenceStore;
import com.bilibili.bplus.im.contacts.ContactActivity;

public class CommunicationHelper {
    private static final int REQUEST_CODE_LOGIN = 2001;

    /**
     * When logged out, the context is cast to Activity to launch login, so callers must pass an
     * Activity; the contacts intent is built from the app context but started from the given one.
     */
    public static void openContacts(Context context) {
        if (!AccountLoginHelper.isLoggedIn(context))
            AccountLoginHelper.startLoginFromActivity((Activity) context, REQUEST_CODE_LOGIN);
        else if (!isSleepMode(context)) {
            EventTracker2.track("contacts_click");
            context.startActivity(ContactActivity.createIntent(AppEnvironment.getContext()));
        }
    }

    public static boolean isSleepMode(Context context) {
        boolean isSleep = false;
        if (!IMCore.getInstance().isGuest()) {
            ToastHelper.showShort(context, AppResources9.StringRes.im_sleep_hint_toast);
            isSleep = true;
        }
        return isSleep;
    }

    public static int getCreateGroupMenuVersion(Context context){
        PreferenceStore store = new PreferenceStore(context, "create_group_store");
        return store.getInt2("key_pre_menu_version",0);
    }
}
