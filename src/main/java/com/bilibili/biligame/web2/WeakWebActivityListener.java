/*
 * Forwards legacy UI bridge callbacks to a GameWebActivity held through a weak reference. Only
 * setStatusBarVisible acts, and only while isAlive is false, meaning the activity is still
 * reachable and not finishing; onPageReady clears the reference, after which isAlive stays true.
 */
package com.bilibili.biligame.web2;

import android.support.annotation.NonNull;

import app.player.LegacyUiJsHandler;

import java.lang.ref.WeakReference;

public class WeakWebActivityListener implements LegacyUiJsHandler.LegacyUiCallback {

    WeakReference<GameWebActivity> activityRef;

    WeakWebActivityListener(GameWebActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void setTitle(@NonNull String title) {
    }

    @Override
    public void hideNavigation() {
    }

    @Override
    public void setStatusBarVisible(boolean visible) {
        if (!isAlive()) {
            activityRef.get().setFullscreen(visible);
        }
    }

    @Override
    public void onPageReady() {
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    @Override
    public boolean isAlive() {
        if (activityRef != null) {
            GameWebActivity activity = activityRef.get();
            return activity == null || activity.isFinishing();
        }
        return true;
    }

}
