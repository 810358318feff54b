/*
 * Acts as the AuthCallHandler host for one activity and one result listener. requestLogin opens
 * the login route with the given request code, and openUri passes each uri and its user-input flag
 * to the listener. onPageReady drops both references; after that these calls do nothing and
 * getContext returns null.
 */
package com.bilibili.lib.biliweb;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.player.AuthCallHandler;

import com.bilibili.lib.router.Router;

public final class LoginFallbackCallback implements AuthCallHandler.AuthHost {

    @Nullable
    private AppCompatActivity activity;

    @Nullable
    private OnFallbackResultListener listener;

    public LoginFallbackCallback(
            @NonNull AppCompatActivity activity,
            @NonNull OnFallbackResultListener listener
    ) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void requestLogin(int requestCode, @Nullable String url, @Nullable String extra) {
        // Ignored after onPageReady.
        if (activity != null) {
            // The url and extra arguments are not used; only the request code is attached to the
            // login route.
            Router.getGlobal()
                    .withContext(activity)
                    .withRequestCode(requestCode)
                    .getInstance("activity://main/login/");
        }
    }

    @Override
    public void openUri(Uri uri, boolean userInput) {
        if (listener != null) {
            listener.onResult(uri, userInput);
        }
    }

    @Override
    public void onPageReady() {
        listener = null;
        activity = null;
    }

    @Override
    public boolean isAlive() {
        // True once onPageReady has cleared the references or while the activity is finishing;
        // false only while both are held and the activity is running.
        return activity == null || activity.isFinishing() || listener == null;
    }

    @Nullable
    @Override
    public Context getContext() {
        return activity;
    }

    public interface OnFallbackResultListener {
        void onResult(Uri uri, boolean specified);
    }
}
