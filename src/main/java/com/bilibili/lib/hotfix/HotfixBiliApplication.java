/*
 * Acts as the Application that Tinker's loader starts, naming HotfixBiliApplicationLike as the
 * delegate it builds by reflection. Lifecycle callbacks are sorted by their class.
 * BiliContext.ActivityLifecycleCallback instances go straight to the framework, and others are
 * passed to the delegate held in TinkerApplication's private applicationLike field. The reflective
 * handles are looked up on the first hooked call, cached in three fields and reused afterwards.
 */
package com.bilibili.lib.hotfix;

import android.content.Context;
import android.support.annotation.Nullable;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import tv.danmaku.android.log.BLog;

/**
 * Tinker 的 application，拦截 registerActivityLifecycleCallbacks 和 unregisterActivityLifecycleCallbacks，
 * 除 BiliContext.ActivityLifecycleCallback 外，通过反射交给 HotfixBiliApplicationLike，再由其转发给 BiliApplication。
 */

public class HotfixBiliApplication extends TinkerApplication {

    @Nullable
    private Method mRegisterActivityLifecycleCallbacks = null;
    @Nullable
    private Method mUnregisterActivityLifecycleCallbacks = null;
    /**
     * Holds the delegate instance, not this class; it is read again on every hooked call.
     */
    @Nullable
    private Field mApplicationLike;

    public HotfixBiliApplication() {
        // The class name string must match HotfixBiliApplicationLike exactly, because the loader
        // resolves it by name.
        super(ShareConstants.TINKER_ENABLE_ALL,
                "com.bilibili.lib.hotfix.HotfixBiliApplicationLike");
    }

    @Override
    public Context getApplicationContext() {
        // Before attachBaseContext the base context is null, so this returns the instance itself
        // instead of failing.
        Context context = this;
        Context baseContext = getBaseContext();
        if (baseContext != null) {
            Context appContext = baseContext.getApplicationContext();
            if (appContext != null) {
                context = appContext;
            }
        }
        return context;
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        try {
            // If anything in the reflective path throws, such as a missing class, field or method,
            // or an exception inside the delegate, the error is logged and the framework
            // registration below runs, so a failed hook still registers the callback.
            if (isMeetHookCondition(callbacks)) {
                hookRegisterActivityLifecycleCallbacks(callbacks);
                return;
            }

        } catch (Throwable tr) {
            BLog.e("HotfixBiliApplication", tr);
        }
        super.registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        try {
            // Uses the same class test as registration, so a callback is removed from the same
            // place it was added.
            if (isMeetHookCondition(callbacks)) {
                hookUnregisterActivityLifecycleCallbacks(callbacks);
                return;
            }
        } catch (Throwable tr) {
            BLog.e("HotfixBiliApplication", tr);
        }
        super.unregisterActivityLifecycleCallbacks(callbacks);
    }

    private void hookRegisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks)
            throws Exception {
        hookApplicationLikeIfNeed();
        if (mRegisterActivityLifecycleCallbacks == null) {
            mRegisterActivityLifecycleCallbacks = Class
                    .forName("com.bilibili.lib.hotfix.HotfixBiliApplicationLike", false,
                            getClassLoader())
                    .getMethod("registerActivityLifecycleCallbacks",
                            ActivityLifecycleCallbacks.class);
        }
        mRegisterActivityLifecycleCallbacks.invoke(mApplicationLike.get(this), callbacks);
    }

    private void hookUnregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks)
            throws Exception {
        hookApplicationLikeIfNeed();
        if (mUnregisterActivityLifecycleCallbacks == null) {
            mUnregisterActivityLifecycleCallbacks = Class
                    .forName("com.bilibili.lib.hotfix.HotfixBiliApplicationLike", false,
                            getClassLoader())
                    .getMethod("unregisterActivityLifecycleCallbacks",
                            ActivityLifecycleCallbacks.class);
        }
        mUnregisterActivityLifecycleCallbacks.invoke(mApplicationLike.get(this), callbacks);
    }

    private boolean isMeetHookCondition(ActivityLifecycleCallbacks callbacks)
            throws ClassNotFoundException {
        // The class is loaded without initializing it, and isAssignableFrom also matches
        // subclasses and implementations. A missing class throws ClassNotFoundException, which
        // sends the caller to its fallback.
        return !Class
                .forName("com.bilibili.base.BiliContext$ActivityLifecycleCallback", false,
                        getClassLoader())
                .isAssignableFrom(callbacks.getClass());
    }

    private void hookApplicationLikeIfNeed() throws NoSuchFieldException {
        if (mApplicationLike == null) {
            // Looked up on TinkerApplication itself, because getDeclaredField does not see fields
            // declared in a superclass when called on a subclass.
            mApplicationLike = TinkerApplication.class.getDeclaredField("applicationLike");
            mApplicationLike.setAccessible(true);
        }
    }
}
