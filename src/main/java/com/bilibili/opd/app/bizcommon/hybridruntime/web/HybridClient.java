/*
 * Handles ShareController requests for a PreloadWebViewV2 by posting them to the main thread.
 * openUri hands the URI to the web view's hybrid context and then resets its bridge, and finish
 * runs the inherited finish there.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.MainThreadPoster;
import app.player.ShareController;

public class HybridClient extends ShareController {

    private PreloadWebViewV2 hybrid;

    public HybridClient(@Nullable android.support.v7.app.AppCompatActivity activity, @NonNull PreloadWebViewV2 hybrid) {
        super(activity);
        this.hybrid = hybrid;
    }

    @Override
    public void openUri(final Uri uri, final boolean isBackPressed) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted; a null context drops the
                // request and skips the bridge reset.
                if (hybrid.getHybridContext() != null) {
                    hybrid.getHybridContext().openUri(uri, isBackPressed);
                    hybrid.resetBridge();
                }
            }
        });

    }

    @Override
    public void finish() {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                HybridClient.super.finish();
            }
        });

    }
}
