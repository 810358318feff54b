/*
 * Passes the "ui" JavaScript module's page requests to the web activity: title changes, hiding
 * navigation and status bar changes go to setTitle, hideToolbar and setFullscreen.
 */
package com.bilibili.upper.contribute.up.web;

import android.support.annotation.NonNull;

import app.player.LegacyUiJsHandler;

final class UperWebCallback implements LegacyUiJsHandler.LegacyUiCallback {
    private UperWebActivity activity;

    public UperWebCallback(@NonNull UperWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setTitle(@NonNull String title) {
        this.activity.setTitle(title);
    }

    @Override
    public void hideNavigation() {
        this.activity.hideToolbar();
    }

    @Override
    public void setStatusBarVisible(boolean visible) {
        this.activity.setFullscreen(visible);
    }

    @Override
    public void onPageReady() {
        // After this the reference is null, and a forwarding call throws NullPointerException.
        this.activity = null;
    }

    @Override
    public boolean isAlive() {
        return activity == null || activity.isFinishing();
    }
}
