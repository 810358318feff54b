/*
 * Acts as the GlobalCallHandler host: close finishes the activity, getExtras reads JSON from the
 * supplier and getContainerName returns a fixed name. onPageReady clears both references, so
 * afterwards close does nothing, getExtras returns null and isAlive returns true.
 */
package com.bilibili.lib.biliweb;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import app.player.GlobalCallHandler;

import com.alibaba.fastjson.JSONObject;

public final class MainsiteContainerCallbackV2 implements GlobalCallHandler.GlobalHost {

    @Nullable
    private AppCompatActivity activity;

    @Nullable
    private ExtraInfoSupplierV2 supplier;

    public MainsiteContainerCallbackV2(
            @NonNull AppCompatActivity activity,
            @NonNull ExtraInfoSupplierV2 supplier
    ) {
        this.activity = activity;
        this.supplier = supplier;
    }

    @Override
    public void onPageReady() {
        activity = null;
        supplier = null;
    }

    @Override
    public boolean isAlive() {
        // True once either reference is gone or the activity is finishing; false only while both
        // are held and the activity runs.
        return activity == null || activity.isFinishing() || supplier == null;
    }

    @Override
    public void close() {
        if (activity != null) {
            activity.finish();
        }
    }

    @Nullable
    @Override
    public JSONObject getExtras() {
        return supplier != null ? supplier.provide() : null;
    }

    @NonNull
    @Override
    public String getContainerName() {
        return "mainsite web container 1.0";
    }

    public interface ExtraInfoSupplierV2 {
        JSONObject provide();
    }
}
