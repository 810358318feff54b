/*
 * Acts as the JsBridgeCallHandler host for one activity and one result listener. It opens login
 * with a request code, passes uris to the listener, checks a uri by routing it, and reads a theme
 * value. onPageReady clears both references; after that login does nothing, isSchemeAllowed
 * returns false and getContext returns null.
 */
package com.bilibili.lib.biliweb;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.player.JsBridgeCallHandler;

import com.bilibili.lib.blrouter.RouteRequest;
import com.bilibili.lib.router.Router;

public final class UriLoginRouteCallback implements JsBridgeCallHandler.JsHost {

    @Nullable
    private AppCompatActivity activity;

    @Nullable
    private OnUriResultListener listener;

    public UriLoginRouteCallback(
            @NonNull AppCompatActivity activity,
            @NonNull OnUriResultListener listener
    ) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void requestLogin(int requestCode, @Nullable String url, @Nullable String extra) {
        // Nothing happens once onPageReady has cleared the activity.
        if (activity != null) {
            // Only the request code is attached; the url and extra arguments are not used.
            Router.getGlobal()
                    .withContext(activity)
                    .withRequestCode(requestCode)
                    .getInstance("activity://main/login/");
        }
    }

    @Override
    public void openUri(Uri uri, boolean userInput) {
        // userInput reaches the listener as its specified flag.
        if (listener != null) {
            listener.onResult(uri, userInput);
        }
    }

    @Override
    public boolean isSchemeAllowed(Uri url) {
        if (activity == null) return false;
        RouteRequest routeRequest = new RouteRequest.Builder(url).build();
        // The uri is actually routed through the blrouter Router with the activity, and the result
        // says whether that route succeeded.
        return com.bilibili.lib.blrouter.Router.INSTANCE.route(routeRequest, activity).isSuccess();
    }

    @Override
    public int getBizType() {
        // Returns the h5-compat theme value from the global router's action, cast to int.
        return (int) Router.getGlobal().withContext(activity).open("action://main/theme/get-h5compat-theme");
    }

    @Override
    public void onPageReady() {
        listener = null;
        activity = null;
    }

    @Nullable
    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isAlive() {
        // True once onPageReady has run or the activity is finishing; false only while both
        // references are held and the activity runs.
        return activity == null || activity.isFinishing() || listener == null;
    }

    public interface OnUriResultListener {
        void onResult(Uri uri, boolean specified);
    }
}
