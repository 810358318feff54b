/*
 * Provides a no-op base for LifecycleCallback listeners. Every method body is empty, so an
 * instance registered as-is observes activity lifecycle and result events without any side effect.
 */
package com.bilibili.opd.app.bizcommon.context;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Empty implementation of every LifecycleCallback callback, including onActivityResult, so
 * subclasses override only the events they need.
 */
public class ActivityLifecycleAdapter implements LifecycleCallback {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Receives the request code, result code and data of an activity result; left empty so
     * subclasses that only track lifecycle states need not handle results.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
