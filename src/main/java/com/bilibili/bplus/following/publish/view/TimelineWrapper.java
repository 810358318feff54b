package com.bilibili.bplus.following.publish.view;

import android.app.Activity;
import android.view.View;

/**
 * The publish pages' view side that their base (BasePublishFragment) gives: its view lookups, its
 * host, its progress and toasts, and whether publishing is allowed.
 */
public final class TimelineWrapper {
    private TimelineWrapper() {
    }

    public interface PublishView {
        View findViewCache(int id);

        void clearViewCache();

        Activity getHostActivity();

        void showProgress(int text);

        void dismissProgress();

        boolean isActivityGone();

        void showBindPhoneDialog();

        void setCanPublish(boolean canPublish);

        void showToastRes(int resId);

        void showToast(String message);
    }
}
