/*
 * Acts as a Tinker delegate that owns a separately constructed BiliApplication. It forwards
 * onCreate, onTrimMemory, base-context attachment and lifecycle-callback calls to that object,
 * each after the Tinker superclass handler. The constructor publishes the instance in a static
 * field, so getApplicationLike returns null until Tinker has built the delegate.
 */
package com.bilibili.lib.hotfix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bilibili.app.lib.biliapp.BiliApplication;
import com.tencent.tinker.entry.DefaultApplicationLike;

public class HotfixBiliApplicationLike extends DefaultApplicationLike {

    private static HotfixBiliApplicationLike sApplicationLike = null;

    public static HotfixBiliApplicationLike getApplicationLike() {
        return sApplicationLike;
    }

    /**
     * This object is created with new rather than by the framework. It gets the real Application
     * through attachBaseContextWrapper in onBaseContextAttached, which the framework calls before
     * onCreate is forwarded here.
     */
    private final BiliApplication originApplication = new BiliApplication();

    public HotfixBiliApplicationLike(
            Application application,
            int tinkerFlags,
            boolean tinkerLoadVerifyFlag,
            long applicationStartElapsedTime,
            long applicationStartMillisTime,
            Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
        sApplicationLike = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        originApplication.onCreate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        originApplication.onTrimMemory(level);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        originApplication.attachBaseContextWrapper(getApplication());
    }

    public void registerActivityLifecycleCallbacks(
            Application.ActivityLifecycleCallbacks callbacks) {
        originApplication.registerActivityLifecycleCallbacks(callbacks);
    }

    public void unregisterActivityLifecycleCallbacks(
            Application.ActivityLifecycleCallbacks callback) {
        originApplication.unregisterActivityLifecycleCallbacks(callback);
    }
}
