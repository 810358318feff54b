/*
 * Adapts a KFCWebFragment to the hybrid host contract that HybridWebActivity defines. Navigation,
 * title, lifecycle listeners, page-view messages and URI calls are all forwarded to the fragment.
 * Host-activity lookup and result setting go through the base context instead, which is the
 * fragment's activity as passed to the constructor. dismiss and onExtraEvent do nothing, and
 * getExtraInfoContainerInfo always returns null.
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

public class FragmentHybridContext extends HybridWebActivity {
    KFCWebFragment fragment;
    String preloadKey;

    public FragmentHybridContext(@NonNull KFCWebFragment fragment, String key) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.preloadKey = key;
        // Java forces super to run first, so liveness is checked afterwards, and a fragment that
        // is already dead is rejected.
        if(!FragmentUtils.isFragmentAlive(fragment)) {
            throw new IllegalStateException();
        }
    }

    @Override
    @Nullable
    public android.support.v7.app.AppCompatActivity getHostActivity() {
        // isInstance is false for a null base context too, so that case also yields null.
        Class<android.support.v7.app.AppCompatActivity> hostClass = android.support.v7.app.AppCompatActivity.class;
        Context base = this.getBaseContext();
        // Null when the base context is not a AppCompatActivity.
        return hostClass.isInstance(base) ? (android.support.v7.app.AppCompatActivity)base : null;
    }

    @Override
    public boolean isDetached() {
        // Re-checked on every call, so this becomes true once the fragment dies after
        // construction.
        return !FragmentUtils.isFragmentAlive(this.fragment);
    }

    @Override
    public void startActivityForResult2(Intent intent, int requestCode) {
        // Started from the fragment, so the result comes back to the fragment rather than straight
        // to the activity.
        this.fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.fragment.setTitle(title);
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void setResult2(int resultCode, Intent data) {
        Class<Activity> activityClass = Activity.class;
        Context base = this.getBaseContext();
        // When the base context is not an Activity, the result is silently dropped.
        if(activityClass.isInstance(base)) {
            ((Activity)base).setResult(resultCode, data);
        }
    }

    @Override
    public void handleMessage(PvInfo pvInfo) {
        this.fragment.handleMessage(pvInfo);
    }

    @Override
    public void removeLifecycleListener(ActivityHost.ActivityListener listener) {
        this.fragment.removeLifecycleListener(listener);
    }

    @Override
    public void addLifecycleListener(ActivityHost.ActivityListener listener) {
        this.fragment.addLifecycleListener(listener);
    }

    @Override
    public Uri getCurrentUri() {
        return this.fragment.getCurrentUri();
    }

    @Override
    public Object getArguments2() {
        // Hands back the fragment itself, not a Bundle.
        return this.fragment;
    }

    @Override
    public final void onExtraEvent(Object... args) {
    }

    @Override
    public void openUri(Uri uri, boolean flag) {
        this.fragment.openUri(uri, flag);
    }

    @Override
    @Nullable
    public JSONObject getExtraInfoContainerInfo() {
        return null;
    }
}
