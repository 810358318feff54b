/*
 * Keeps the latest network state as an integer bitmask in a BehaviorSubject and streams it to
 * subscribers. The single instance listens to NetworkMonitor and recomputes the mask on each
 * change notification.
 */
package com.bilibili.music.app.base.utils;

import app.player.NetworkMonitor;

import com.bilibili.music.app.base.rx.RxSchedulers;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public final class NetworkStateObserver implements NetworkMonitor.NetworkChangeListener {
    private static volatile NetworkStateObserver instance;
    private final NetworkMonitor networkMonitor;
    private BehaviorSubject<Integer> stateSubject = BehaviorSubject.create();

    private NetworkStateObserver(NetworkMonitor networkMonitor) {
        this.networkMonitor = networkMonitor;
        // Computing the state before registering gives the subject a value at once. A subscriber
        // therefore receives the current mask, after the one-second debounce, without waiting for
        // a change.
        updateState();
        networkMonitor.addListener(this);
    }

    // Packs the online, wifi and mobile flags into one bitmask.
    private void updateState() {
        boolean isOnlineNetwork = networkMonitor.isOnlineNetwork();
        boolean isWifi = networkMonitor.isWifi();
        boolean isMobile = networkMonitor.isMobile();
        int state = 0;
        state += isOnlineNetwork ? 1 : 0;
        // Online adds 1, mobile adds 16 and wifi adds 256, so online over wifi gives 257 and
        // online over mobile gives 17.
        state += isWifi ? 1 << 8 : 0;
        state += isMobile ? 1 << 4 : 0;
        stateSubject.onNext(state);
    }

    public static NetworkStateObserver getInstance() {
        if (null == instance) {
            synchronized (NetworkStateObserver.class) {
                if (null == instance) {
                    instance = new NetworkStateObserver(NetworkMonitor.getInstance());
                }
            }
        }
        return instance;
    }

    @Override
    public void onNetworkChanged(int state) {
        updateState();
    }

    public boolean isOnMobileNetwork() {
        return !networkMonitor.isWifi() && networkMonitor.isMobile();
    }

    public Observable<Integer> observeState() {
        // Changes closer together than one second collapse into the last one, which is delivered
        // on the main thread.
        return stateSubject.asObservable()
                .debounce(1, TimeUnit.SECONDS)
                .observeOn(RxSchedulers.mainThreadScheduler());
    }
}
