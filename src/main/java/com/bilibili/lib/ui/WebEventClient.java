package com.bilibili.lib.ui;

import android.support.annotation.Nullable;

/**
 * The page that a web screen shows now, kept up to date as its pages start.
 */
public class WebEventClient {
    @Nullable
    private String currentUrl;

    public void setCurrentUrl(@Nullable String url) {
        currentUrl = url;
    }

    @Nullable
    public String getCurrentUrl() {
        return currentUrl;
    }
}
