package com.bilibili.lib.ui.webview2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A chrome client that answers a page's file input with a chooser: the subclass starts the
 * chooser's intent, and the chosen files come back through {@link #onReceiveFile}.
 */
public abstract class BaseImgChooserChromeClient extends WebChromeClient {
    @Nullable
    private ValueCallback<Uri[]> pendingCallback;

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A page asking again drops the earlier request unanswered.
        cancelPending();
        pendingCallback = filePathCallback;
        Intent intent = fileChooserParams != null ? fileChooserParams.createIntent() : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        }
        if (!onShowFileChooser(intent)) {
            cancelPending();
        }
        return true;
    }

    /** Hands the chooser's result to the page that asked; nothing happens without a request. */
    public void onReceiveFile(int resultCode, @Nullable Intent data) {
        ValueCallback<Uri[]> callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        }
    }

    private void cancelPending() {
        if (pendingCallback != null) {
            pendingCallback.onReceiveValue(null);
            pendingCallback = null;
        }
    }

    /** Starts the chooser; false when it can't be started. */
    protected abstract boolean onShowFileChooser(Intent intent);

    @NonNull
    protected abstract Context getContext();
}
