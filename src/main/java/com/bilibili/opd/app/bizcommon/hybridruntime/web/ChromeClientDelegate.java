/*
 * Sits between a web view and a replaceable BiliWebChromeClient and passes each callback it
 * overrides on to the current delegate. Callbacks that return nothing are dropped while no
 * delegate is set. Callbacks that return a value fall back to the base class's answer instead.
 * Delegates can be stacked: setting a new one while the current delegate is itself a
 * ChromeClientDelegate hands it down the chain, so the outermost instance keeps its link and only
 * the innermost one changes. Along the way, console messages at error level are kept in a list
 * that getConsoleMessages exposes.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.view.View;

import com.bilibili.app.comm.hybrid.BiliWebChromeClient;
import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.bh.interfaces.ConsoleMessage;
import com.bilibili.app.comm.bh.interfaces.GeolocationCallback;
import com.bilibili.app.comm.bh.interfaces.JsPromptCallback;
import com.bilibili.app.comm.bh.interfaces.JsResult2;
import com.bilibili.app.comm.bh.interfaces.QuotaCallback;
import com.bilibili.app.comm.bh.interfaces.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BiliWebChromeClient}的代理
 */

@SuppressWarnings("WeakerAccess")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ChromeClientDelegate extends BiliWebChromeClient {
    /**
     * Null until setDelegate is first called; every override checks it before use.
     */
    @Nullable
    private BiliWebChromeClient delegate = null;

    /**
     * Error-level console messages in arrival order; this class only appends to it, so it grows
     * for the life of the instance.
     */
    private List<ConsoleMessage> consoleMessages = new ArrayList<>();

    /**
     * Passing the current delegate again changes nothing. If the delegate is itself a
     * ChromeClientDelegate the call recurses, so with A wrapping B, A.setDelegate(C) makes B wrap
     * C while A still wraps B. Null is not rejected: it clears the plain delegate held by the
     * innermost layer.
     */
    public void setDelegate(BiliWebChromeClient that) {
        if (that != delegate) {
            // isInstance returns false for null, so the first call on a fresh instance takes the
            // else branch and simply stores the client.
            if (ChromeClientDelegate.class.isInstance(delegate)) {
                ((ChromeClientDelegate)delegate).setDelegate(that);
            } else {
                this.delegate = that;
            }
        }
    }

    @Override
    @CallSuper
    public void onProgressChanged(BiliWebView view, int newProgress) {
        // With no delegate the progress update is dropped; the same null check guards every void
        // callback below.
        if (delegate != null) {
            delegate.onProgressChanged(view, newProgress);
        }
    }

    @Override
    @CallSuper
    public void onReceivedTitle(BiliWebView view, String title) {
        if (delegate != null) {
            delegate.onReceivedTitle(view, title);
        }
    }

    @Override
    @CallSuper
    public void onReceivedIcon(BiliWebView view, Bitmap icon) {
        if (delegate != null) {
            delegate.onReceivedIcon(view, icon);
        }
    }

    @Override
    @CallSuper
    public void onReceivedTouchIconUrl(BiliWebView view, String url, boolean precomposed) {
        if (delegate != null) {
            delegate.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    @CallSuper
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (delegate != null) {
            delegate.onShowCustomView(view, callback);
        }
    }

    @Override
    @CallSuper
    public void onShowCustomViewWithOrientation(View view, int orientation, CustomViewCallback callback) {
        if (delegate != null) {
            delegate.onShowCustomViewWithOrientation(view, orientation, callback);
        }
    }

    @Override
    @CallSuper
    public void onCloseWindow() {
        if (delegate != null) {
            delegate.onCloseWindow();
        }
    }

    @Override
    @CallSuper
    public boolean onCreateWindow(BiliWebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // A value-returning callback can't simply be skipped, so without a delegate it returns
        // whatever the base class gives, here and in the other ternaries below.
        return delegate == null ? super.onCreateWindow(view, isDialog, isUserGesture, resultMsg) : delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    @CallSuper
    public void onRequestFocus(BiliWebView view) {
        if (delegate != null) {
            delegate.onRequestFocus(view);
        }
    }

    @Override
    @CallSuper
    public void onPageFocus(BiliWebView view) {
        if (delegate != null) {
            delegate.onPageFocus(view);
        }
    }

    @Override
    @CallSuper
    public boolean onJsAlert(BiliWebView view, String url, String message, JsResult2 result) {
        return delegate == null ? super.onJsAlert(view, url, message, result) : delegate.onJsAlert(view, url, message, result);
    }

    @Override
    @CallSuper
    public boolean onJsPrompt(BiliWebView view, String url, String message, JsResult2 result) {
        return delegate == null ? super.onJsPrompt(view, url, message, result) : delegate.onJsPrompt(view, url, message, result);
    }

    @Override
    @CallSuper
    public boolean onJsBeforeUnload(BiliWebView view, String url, String message, String defaultValue, JsPromptCallback callback) {
        return delegate == null ? super.onJsBeforeUnload(view, url, message, defaultValue, callback) : delegate.onJsBeforeUnload(view, url, message, defaultValue, callback);
    }

    @Override
    @CallSuper
    public boolean onJsConfirm(BiliWebView view, String url, String message, JsResult2 result) {
        return delegate == null ? super.onJsConfirm(view, url, message, result) : delegate.onJsConfirm(view, url, message, result);
    }

    @Override
    @Deprecated
    @CallSuper
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, QuotaCallback callback) {
        if (delegate != null) {
            delegate.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, callback);
        }
    }

    @Override
    @CallSuper
    public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, QuotaCallback callback) {
        if (delegate != null) {
            delegate.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, callback);
        }
    }

    @Override
    @CallSuper
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationCallback callback) {
        if (delegate != null) {
            delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    @CallSuper
    public void onHideCustomView() {
        if (delegate != null) {
            delegate.onHideCustomView();
        }
    }

    @Override
    @CallSuper
    public boolean isDefaultEnabled() {
        return delegate == null ? super.isDefaultEnabled() : delegate.isDefaultEnabled();
    }

    @Override
    @CallSuper
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        //缓存所有error级别的错误
        if(consoleMessage != null){
            // Only ERROR level is cached; other levels are forwarded but not kept. Recording
            // happens before forwarding and whether or not a delegate is set, so when delegates
            // are stacked each ChromeClientDelegate layer adds the message to its own list.
            if(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR){
                consoleMessages.add(consoleMessage);
            }
        }
        // A null message is still forwarded, to the delegate or to the base class.
        return delegate == null ? super.onConsoleMessage(consoleMessage) : delegate.onConsoleMessage(consoleMessage);
    }

    @Override
    @CallSuper
    public Bitmap getDefaultVideoPoster() {
        return delegate == null ? super.getDefaultVideoPoster() : delegate.getDefaultVideoPoster();
    }

    @Override
    @CallSuper
    public View getVideoLoadingProgressView() {
        return delegate == null ? super.getVideoLoadingProgressView() : delegate.getVideoLoadingProgressView();
    }

    @Override
    @CallSuper
    public void onFileChooserAccept(ResultCallback<String[]> callback) {
        if (delegate != null) {
            delegate.onFileChooserAccept(callback);
        }
    }

    @Override
    @CallSuper
    public boolean onShowFileChooser(BiliWebView view, ResultCallback<Uri[]> filePathCallback, FileChooserOptions fileChooserParams) {
        return delegate == null ? super.onShowFileChooser(view, filePathCallback, fileChooserParams) : delegate.onShowFileChooser(view, filePathCallback, fileChooserParams);
    }

    /**
     * Returns the live list rather than a copy, typed as a raw List, so callers see later
     * additions and any change they make alters this instance's cache.
     */
    public List getConsoleMessages() {
        return consoleMessages;
    }
}
