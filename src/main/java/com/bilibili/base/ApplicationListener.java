package com.bilibili.base;

import android.app.Application;
import android.support.annotation.NonNull;

/**
 * The per-process part of the application: BaseBiliApplication asks currentApp() for one and
 * forwards its own lifecycle to it.
 */
public interface ApplicationListener {

    /**
     * From attachBaseContext, once BiliContext is attached.
     */
    void onAppCreate(@NonNull Application app);

    /**
     * From onCreate.
     */
    void onAppStart(@NonNull Application app);

    /**
     * Posted at the front of the main queue at the end of onCreate, once startup is done.
     */
    void onAppStop(@NonNull Application app);

    void onTrimMemory(int level);
}
