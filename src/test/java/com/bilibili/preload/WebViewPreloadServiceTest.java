package com.bilibili.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebViewPreloadServiceTest {

    public static class ArticleWebView extends WebView implements PreloadCallback {
        String preloading;

        public ArticleWebView(Context context) {
            super(context);
        }

        @Override
        public String resolveUrl(String url) {
            return url + "?preload=1";
        }

        @Override
        public void startPreload(String url) {
            preloading = url;
        }

        @Override
        public void cancelPreload(String url) {
        }

        @Override
        public void release() {
        }
    }

    private void send(Intent intent) {
        Robolectric.buildService(WebViewPreloadService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aRegisteredPageIsLoadedAheadAndHandedOutOnce() {
        Context context = RuntimeEnvironment.getApplication();
        Intent register = new Intent(context, WebViewPreloadService.class)
                .setAction(WebViewPreloadService.ACTION_REGISTER_URL)
                .putExtra(WebViewPreloadService.EXTRA_KEY_URL_PREFIX, "https://articles.example/read/")
                .putExtra(WebViewPreloadService.EXTRA_KEY_WEBVIEW_CLASS, ArticleWebView.class);
        send(register);
        Intent preload = new Intent(context, WebViewPreloadService.class)
                .setAction(WebViewPreloadService.ACTION_PRELOAD_BY_URLS)
                .putStringArrayListExtra(WebViewPreloadService.EXTRA_KEY_URL_LIST, new ArrayList<>(Arrays.asList(
                        "https://articles.example/read/7", "https://elsewhere.example/7")));
        send(preload);

        WebView view = PreloadWebViewPool.getInstance().takeWebView("https://articles.example/read/7");
        assertTrue(view instanceof ArticleWebView);
        assertEquals("https://articles.example/read/7?preload=1", ((ArticleWebView) view).preloading);
        assertEquals("https://articles.example/read/7?preload=1", shadowOf(view).getLastLoadedUrl());
        // taken once; a URL under no registered prefix is never loaded
        assertNull(PreloadWebViewPool.getInstance().takeWebView("https://articles.example/read/7"));
        assertNull(PreloadWebViewPool.getInstance().takeWebView("https://elsewhere.example/7"));
    }
}
