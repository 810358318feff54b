/*
 * Acts as the BridgeCallHandler host for one activity and one result listener. It opens the login
 * screen, routes uris, reads a theme value and hands dispatched uris to the listener. release
 * clears the activity and the listener, after which login does nothing, routing returns false and
 * dispatchResult is dropped.
 */
package com.bilibili.lib.biliweb;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.player.BridgeCallHandler;

import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.router.Router;

public final class LoginRouteCallback implements BridgeCallHandler.Host {

    @Nullable
    private AppCompatActivity activity;

    @Nullable
    private OnResultListener listener;

    public LoginRouteCallback(
            @NonNull AppCompatActivity activity,
            @NonNull OnResultListener listener
    ) {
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
            // Only callbackId is attached as the request code; module and extra are not passed on.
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
    public boolean routeUri(Uri url) {
        if (activity == null) return false;
        RouteRequest routeRequest = new RouteRequest.Builder(url).build();
        // Uses the blrouter Router, not the global Router imported here, and returns whether that
        // route succeeded.
        return com.bilibili.lib.blrouter.Router.INSTANCE.route(routeRequest, activity).isSuccess();
    }

    @Override
    public int getThemeCompat() {
        // The theme value comes from the global router's action and is cast to int.
        return (int) Router.getGlobal().withContext(activity).open("action://main/theme/get-h5compat-theme");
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

    public interface OnResultListener {
        void onResult(Uri uri, boolean specified);
    }
}
