/*
 * Runs a periodic job that drives the stats manager: start(delay) subscribes to an RxJava interval
 * that first fires after the given delay and then every five minutes. On the first tick the
 * manager's start and release are called once and a flag is set. Every tick, including the first,
 * then calls refreshStats. A single process-wide instance holds both the manager and the
 * subscription.
 */
package com.bilibili.networkstats;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class NetworkFlowStatsScheduler {
    private NetworkFlowStatsManager statsManager;
    private boolean initialized = false;

    @Nullable
    private volatile static NetworkFlowStatsScheduler instance;
    @Nullable
    private Subscription subscription;

    private NetworkFlowStatsScheduler(Context context) {
        statsManager = NetworkFlowStatsManager.getInstance(context);
    }

    /**
     * Double-checked lazy creation; only the first caller's application context is kept, and later
     * context arguments are ignored.
     */
    public static NetworkFlowStatsScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkFlowStatsScheduler.class) {
                if (instance == null) {
                    instance = new NetworkFlowStatsScheduler(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public void start(long delay) {
        // A live subscription makes the call a no-op; one that has ended, as after an error
        // reaches the empty onError, is replaced with a new one.
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = Observable
                    .interval(delay, 300000L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            onTick((Long) o);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        public void onTick(Long tick) {
                            if (!initialized) {
                                statsManager.start();
                                statsManager.release();
                                initialized = true;
                            }
                            statsManager.refreshStats();
                        }
                    });
        }
    }
}
