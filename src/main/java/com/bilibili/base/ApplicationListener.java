package com.bilibili.base;

import android.app.Application;
import android.support.annotation.NonNull;

/**
 * What {@link BaseBiliApplication} runs for the current process: onAppCreate from
 * attachBaseContext, onAppStart from onCreate, onAppStop once the main queue has run after onCreate.
 */
public interface ApplicationListener {
    void onAppCreate(@NonNull Application app);

    void onAppStart(@NonNull Application app);

    void onAppStop(@NonNull Application app);

    void onTrimMemory(int level);
}
