/*
 * Adapts a KFCWebFragmentV2 to the HybridWebActivity type, so code written against that type can
 * drive a web fragment instead of a whole activity. Most overrides forward straight to the wrapped
 * fragment: title, lifecycle listeners, current and opened URIs, page-view messages and starting
 * activities for a result. Host lookup and setResult2 go through getBaseContext() instead.
 * Liveness is read from the fragment on each call through FragmentUtils.isFragmentAlive, and the
 * constructor refuses a fragment that is not alive. invokeCallback and dismiss do nothing, and
 * getExtraInfoContainerInfo returns null.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ActivityHost;
import app.player.FragmentUtils;
import app.player.PvInfo;

import com.alibaba.fastjson.JSONObject;

public class KFCWebFragmentDelegate extends HybridWebActivity {
    KFCWebFragmentV2 fragment;
    String url;

    /**
     * Java runs the super call first, so fragment.getActivity() is passed up even for a fragment
     * that then fails the liveness check and makes the constructor throw IllegalStateException.
     */
    public KFCWebFragmentDelegate(@NonNull KFCWebFragmentV2 fragment, String url) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.url = url;
        if (!FragmentUtils.isFragmentAlive(fragment)) {
            throw new IllegalStateException();
        }
    }

    @Nullable
    @Override
    public android.support.v7.app.AppCompatActivity getHostActivity() {
        Context baseContext = getBaseContext();
        // Returns null when the base context is not a AppCompatActivity instance.
        return android.support.v7.app.AppCompatActivity.class.isInstance(baseContext) ? (android.support.v7.app.AppCompatActivity) baseContext : null;
    }

    /**
     * Checked on every call, so callers see the fragment's current state rather than its state at
     * construction.
     */
    @Override
    public boolean isDetached() {
        return !FragmentUtils.isFragmentAlive(fragment);
    }

    @Override
    public void startActivityForResult2(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setTitle(CharSequence title) {
        fragment.setTitle(title);
    }

    @Override
    public void removeLifecycleListener(ActivityHost.ActivityListener listener) {
        fragment.removeLifecycleListener(listener);
    }

    @Override
    public void addLifecycleListener(ActivityHost.ActivityListener listener) {
        fragment.addLifecycleListener(listener);
    }

    @Override
    public Uri getCurrentUri() {
        return fragment.getCurrentUri();
    }

    /**
     * Returns the wrapped fragment object itself, typed as Object.
     */
    @Override
    public Object getArguments2() {
        return fragment;
    }

    @Override
    public void openUri(Uri uri, boolean closeCurrent) {
        fragment.openUri(uri, closeCurrent);
    }

    @Override
    public void setResult2(int result, Intent intent) {
        // Sets the result only when the base context is an Activity; any other context makes this
        // call a no-op.
        Context baseContext = getBaseContext();
        if (Activity.class.isInstance(baseContext)) {
            ((Activity) baseContext).setResult(result, intent);
        }
    }

    @Override
    public void handleMessage(PvInfo pvInfo) {
        fragment.handleMessage(pvInfo);
    }

    @Nullable
    @Override
    public JSONObject getExtraInfoContainerInfo() {
        return null;
    }


    @Override
    public final void invokeCallback(Object... paramVarArgs) {

    }

    @Override
    public void dismiss() {
    }
}
