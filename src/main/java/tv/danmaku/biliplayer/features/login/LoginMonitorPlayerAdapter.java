/*
 * Turns account sign-in and sign-out notifications into player login and logout events. It
 * subscribes once when the activity is created and unsubscribes when it is destroyed. Each topic
 * is checked against the current login state before an event is posted.
 */
package tv.danmaku.biliplayer.features.login;

import android.os.Bundle;
import android.support.annotation.NonNull;

import app.player.PlayerContext2;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.Topic;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

public final class LoginMonitorPlayerAdapter extends PlayerAdapter {
    /**
     * Non-null exactly while subscribed; the null checks stop a double subscription or a double
     * unsubscribe.
     */
    private BiliAccountListener mBiliAccountListener;

    public LoginMonitorPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        if (mBiliAccountListener == null) {
            mBiliAccountListener = new BiliAccountListener();
            BiliAccount.getInstance(getContext()).subscribe(mBiliAccountListener, Topic.SIGN_IN, Topic.SIGN_OUT);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (mBiliAccountListener != null) {
            BiliAccount.getInstance(getContext()).unsubscribe(mBiliAccountListener, Topic.SIGN_IN, Topic.SIGN_OUT);
            mBiliAccountListener = null;
        }
    }

    private class BiliAccountListener implements com.bilibili.lib.account.subscribe.AccountListener {
        @Override
        public void onChange(Topic topic) {
            if (Topic.SIGN_IN.equals(topic)) {
                onLogin();
            } else if (Topic.SIGN_OUT.equals(topic)) {
                onLogout();
            }
        }
    }

    private void onLogin() {
        // Posts only if the account reports a session when the notification arrives, so a sign-in
        // topic without one yields no event; onLogout mirrors this.
        if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
            postEvent("BasePlayerEventOnLogin");
        }
    }

    private void onLogout() {
        if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
            postEvent("BasePlayerEventOnLogout");
        }
    }
}
