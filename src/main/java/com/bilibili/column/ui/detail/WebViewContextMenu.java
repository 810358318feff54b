/*
 * When a context menu is created over the web view, asks its share delegate to request the
 * selected HTML after a delay that depends on API level. On KitKat and later the request is posted
 * after 300 ms. Earlier versions post it after 150 ms and then sleep the calling thread for 300
 * ms.
 */
package com.bilibili.column.ui.detail;

import android.os.Build;
import android.view.ContextMenu;
import android.view.View;

import app.player.ErrorLogger2;

import com.bilibili.column.web.ColumnWebView;

public class WebViewContextMenu implements View.OnCreateContextMenuListener {

    private ColumnWebView webView;

    public WebViewContextMenu(ColumnWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            shareModern(v, webView);
        } else {
            shareLegacy(v, webView);
        }
    }

    private void shareLegacy(View v, ColumnWebView webView) {
        v.postDelayed(() -> {
            // The delegate is checked when the task runs, since it may be unset.
            if (webView != null && webView.getShareContentDelegate() != null) {
                webView.getShareContentDelegate().requestSelectHtml(webView);
            }
        }, 150);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            ErrorLogger2.log(e);
        }
    }

    private void shareModern(View v, ColumnWebView webView) {
        v.postDelayed(() -> {
            if (webView != null && webView.getShareContentDelegate() != null) {
                webView.getShareContentDelegate().requestSelectHtml(webView);
            }
        }, 300);
    }
}
