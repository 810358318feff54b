package com.bilibili.opd.app.bizcommon.context;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * Hears an activity's lifecycle, as the application's callbacks do, and the results it gets back:
 * a business activity (BaseBizActivity) and a hybrid host (ActivityHost) tell their listeners.
 */
public interface LifecycleCallback extends Application.ActivityLifecycleCallbacks {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
