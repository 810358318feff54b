/*
 * A process-wide singleton that turns NetworkMonitor callbacks into a bit-packed network state and
 * republishes it through a BehaviorSubject. The constructor emits the current state before
 * registering as a listener, so a subscriber finds a value from the start. observeState debounces
 * by one second and delivers on the main thread.
 */
package com.bilibili.multitypeplayer.utils;

import app.player.NetworkMonitor;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public final class PlaybackStateMonitor implements NetworkMonitor.NetworkChangeListener {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static PlaybackStateMonitor instance;
    private final NetworkMonitor playerStatus;
    //网络状态各标志位之和
    private BehaviorSubject<Integer> stateSubject;

    private PlaybackStateMonitor(NetworkMonitor playerStatus) {
        stateSubject = BehaviorSubject.create();
        this.playerStatus = playerStatus;
        emitState();
        playerStatus.addListener(this);
    }

    /**
     * Online adds 1, mobile adds 16 and Wi-Fi adds 256. For example, online over Wi-Fi gives 257,
     * online over mobile gives 17, and offline gives 0.
     */
    private void emitState() {
        int state = 0;
        boolean isOnlineNet = playerStatus.isOnlineNetwork();
        if (isOnlineNet) {
            state += 1;
        }

        boolean isWifi = playerStatus.isWifi();
        if (isWifi) {
            state += 1 << 8;
        }

        if (playerStatus.isMobile()) {
            state += 1 << 4;
        }

        stateSubject.onNext(state);
    }

    public static PlaybackStateMonitor getInstance() {
        if (instance == null) {
            synchronized (PlaybackStateMonitor.class) {
                if (instance == null) {
                    instance = new PlaybackStateMonitor(NetworkMonitor.getInstance());
                }
            }
        }

        return instance;
    }

    @Override
    public void onNetworkChanged(int state) {
        emitState();
    }

    /**
     * True only on a mobile connection without Wi-Fi.
     */
    public boolean isPlaying() {
        return !playerStatus.isWifi() && playerStatus.isMobile();
    }

    public Observable<Integer> observeState() {
        // Changes that arrive within one second collapse into the last one.
        return stateSubject.asObservable().debounce(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
    }
}
