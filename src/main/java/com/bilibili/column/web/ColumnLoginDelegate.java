/*
 * Connects a web client's login requests and results to an activity and a URI callback given at
 * construction. startLogin routes to the login screen for a result, using the callback id as the
 * request code. dispatchResult forwards URIs to the callback, and release drops both references,
 * after which isInvalid returns true.
 */
package com.bilibili.column.web;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.player.WebClientBuilder;

import com.bilibili.lib.router.Router;

public class ColumnLoginDelegate implements WebClientBuilder.Host {

    @Nullable
    private UriCallback listener;
    @Nullable
    private ColumnWebView.ActivityProvider host;

    public ColumnLoginDelegate(@NonNull ColumnWebView.ActivityProvider host, @NonNull UriCallback listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    @Nullable
    public Context getContext() {
        return host != null ? host.getActivity() : null;
    }

    @Override
    public void startLogin(int callbackId, @NonNull String uri, @Nullable String title) {
        if (host != null) {
            AppCompatActivity activity = host.getActivity();
            if (activity != null) {
                Router.getGlobal().withContext(activity).withRequestCode(callbackId).getInstance("activity://main/login/");
            }
        }
    }

    @Override
    public void dispatchResult(Uri uriString, boolean ownScope) {
        if (listener != null) {
            listener.onUriResult(uriString, ownScope);
        }
    }

    @Override
    public void release() {
        listener = null;
        host = null;
    }

    @Override
    public boolean isInvalid() {
        // Also counts as invalid before release whenever the activity is null or finishing.
        return host == null || host.getActivity() == null || host.getActivity().isFinishing() || listener == null;
    }

    public interface UriCallback {
        void onUriResult(Uri uriString, boolean ownScope);
    }
}
