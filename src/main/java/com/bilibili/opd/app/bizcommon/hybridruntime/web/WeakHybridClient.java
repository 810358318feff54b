/*
 * Same role as HybridClient, but for a HybridWebView held through a weak reference, so this client
 * does not keep the view alive. Both requests are posted to the main thread, and openUri does
 * nothing once the view has been collected or has no hybrid context.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ErrorReporter2;
import app.player.MainThreadPoster;
import app.player.ShareController;

import java.lang.ref.WeakReference;

/**
 * 使用弱引用持有Hybrid容器
 */
public class WeakHybridClient extends ShareController {

    private WeakReference<HybridWebView> hybridRef;

    public WeakHybridClient(@Nullable android.support.v7.app.AppCompatActivity activity, @NonNull HybridWebView hybrid) {
        super(activity);
        hybridRef = new WeakReference<>(hybrid);
    }

    @Override
    public void openUri(final Uri uri, final boolean isBackPressed) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (hybridRef.get() != null && hybridRef.get().getHybridContext() != null) {
                        hybridRef.get().getHybridContext().openUri(uri, isBackPressed);
                        hybridRef.get().resetBridge();
                    }
                } catch (Exception e) {
                    // Any exception from opening the URI or resetting the bridge is reported and
                    // swallowed, so it never escapes the posted runnable.
                    ErrorReporter2.report(e);
                }
            }
        });

    }

    @Override
    public void finish() {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                WeakHybridClient.super.finish();
            }
        });

    }

}
