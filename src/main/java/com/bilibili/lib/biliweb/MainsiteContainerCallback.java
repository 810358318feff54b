package com.bilibili.lib.biliweb;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.player.WebViewBuilder;

import com.alibaba.fastjson.JSONObject;

/**
 * Acts as the WebViewBuilder host: it names the container, gives extra JSON from an
 * ExtraInfoSupplier and finishes the activity on request. release clears both references;
 * afterwards finishActivity does nothing, getExtraInfo returns null and isInvalid returns true.
 */
public final class MainsiteContainerCallback implements WebViewBuilder.Host {

    @Nullable
    private AppCompatActivity activity;

    @Nullable
    private ExtraInfoSupplier supplier;

    public MainsiteContainerCallback(
            @NonNull AppCompatActivity activity,
            @NonNull ExtraInfoSupplier supplier
    ) {
        this.activity = activity;
        this.supplier = supplier;
    }

    @Override
    public void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Nullable
    @Override
    public JSONObject getExtraInfo() {
        // The supplier is asked on every call, so the JSON reflects its current state.
        return supplier != null ? supplier.provide() : null;
    }

    @NonNull
    @Override
    public String getName() {
        // MainsiteContainerCallbackV2 reports the same name string.
        return "mainsite web container 1.0";
    }

    @Override
    public void release() {
        activity = null;
        supplier = null;
    }

    @Override
    public boolean isInvalid() {
        return activity == null || activity.isFinishing() || supplier == null;
    }

    public interface ExtraInfoSupplier {
        JSONObject provide();
    }
}
