/*
 * Gives the app's two schedulers in one place: RxJava's shared I/O pool for blocking work and
 * Android's main thread.
 */
package com.bilibili.music.app.base.rx;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class RxSchedulers {

    public static Scheduler ioScheduler() {
        return Schedulers.io();
    }

    public static Scheduler mainThreadScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
