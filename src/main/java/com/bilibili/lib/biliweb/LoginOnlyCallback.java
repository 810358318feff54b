/*
 * Acts as the WebClientBuilder host for one activity and one listener. startLogin opens the login
 * route with the callback id as request code, and dispatchResult hands each uri to the listener.
 * release clears both references, so later calls do nothing and getContext returns null.
 */
package com.bilibili.lib.biliweb;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.player.WebClientBuilder;

import com.bilibili.lib.router.Router;

public final class LoginOnlyCallback implements WebClientBuilder.Host {

    @Nullable
    private AppCompatActivity activity;

    @Nullable
    private OnLoginResultListener listener;

    public LoginOnlyCallback(@NonNull AppCompatActivity activity, @NonNull OnLoginResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Nullable
    @Override
    public Context getContext() {
        return activity;
    }


    @Override
    public void startLogin(int callbackId, @Nullable String module, @Nullable String extra) {
        if (activity != null) {
            // The module and extra arguments are ignored; only callbackId travels with the route.
            Router.getGlobal()
                    .withContext(activity)
                    .withRequestCode(callbackId)
                    .getInstance("activity://main/login/");
        }
    }

    @Override
    public void dispatchResult(Uri result, boolean isProtocolSpecified) {
        if (listener != null) {
            listener.onResult(result, isProtocolSpecified);
        }
    }

    @Override
    public void release() {
        listener = null;
        activity = null;
    }

    @Override
    public boolean isInvalid() {
        // True after release, or while the activity is finishing.
        return activity == null || activity.isFinishing() || listener == null;
    }

    public interface OnLoginResultListener {
        void onResult(Uri uri, boolean specified);
    }
}
