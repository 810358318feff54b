/*
 * Keeps the last wallet returned by LiveApiClient.getMyWallet in a process-wide singleton and
 * pushes its gold and silver values to listeners after each successful fetch. A static weak
 * reference to the most recently passed Activity decides whether a response is still wanted.
 * Listeners that register late get the cached values at once.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.helper;

import android.app.Activity;

import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveWallet;
import com.bilibili.okretro.ApiCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveWalletManager {
    private static LiveWalletManager instance;

    private BiliLiveWallet wallet;
    private List<WalletChangeListener> listeners =  Collections.synchronizedList(new ArrayList<WalletChangeListener>());
    /**
     * Static and replaced on every getInstance(Activity) call, so the last activity passed in
     * governs cancellation for all requests.
     */
    private static WeakReference<Activity> activityRef;

    private LiveWalletManager() {
    }

    /**
     * A null activity returns null without creating the instance or touching activityRef.
     */
    public static LiveWalletManager getInstance(Activity activity) {
        if (activity == null) {
            return null;
        }
        activityRef = new WeakReference<>(activity);
        if (instance == null) {
            instance = new LiveWalletManager();
        }
        return instance;
    }

    /**
     * Leaves activityRef untouched; if no activity was ever passed, isCancel is true and fetched
     * wallets are discarded.
     */
    public static LiveWalletManager getInstance() {
        if (instance == null) {
            instance = new LiveWalletManager();
        }
        return instance;
    }

    /**
     * Duplicates are not added again, but a listener already present still gets the cached values
     * replayed; nothing is replayed before the first successful fetch.
     */
    public void addListener(WalletChangeListener listener) {
        if (null != listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            if (wallet != null) {
                listener.onWalletChanged(wallet.getGold(),wallet.getSilver());
            }
        }
    }

    public void removeListener(WalletChangeListener listener) {
        if (null != listener) {
            listeners.remove(listener);
        }
    }

    public long getGold() {
        // -1 means no wallet has been fetched yet.
        return wallet == null ? -1 : wallet.getGold();
    }

    public void refreshWallet() {
        requestWallet();
    }

    private void requestWallet() {
        LiveApiClient.getInstance().getMyWallet(0, new ApiCallback<BiliLiveWallet>() {
            @Override
            public void onSuccess(BiliLiveWallet data) {
                wallet = data;
                notifyListeners();
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public boolean isCancel() {
                // The response is dropped once the tracked activity has been collected or is
                // finishing, leaving the wallet and listeners unchanged.
                return activityRef == null ||activityRef.get() == null ||activityRef.get().isFinishing();
            }
        });
    }

    private void notifyListeners() {
        if(wallet != null) {
            for (WalletChangeListener listener : listeners) {
                if (null != listener) {
                    listener.onWalletChanged(wallet.getGold(),wallet.getSilver());
                }
            }
        }
    }

    public interface WalletChangeListener {
        void onWalletChanged(long gold,long silver);
    }
}
