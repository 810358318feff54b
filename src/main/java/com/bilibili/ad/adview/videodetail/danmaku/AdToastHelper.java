/*
 * Keeps one lazily created shared instance that holds a player adapter. showToast posts a left
 * toast through that adapter and does nothing until getInstance has created the instance and
 * setAdapter has been called, or after release clears the adapter.
 */
package com.bilibili.ad.adview.videodetail.danmaku;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory;

public class AdToastHelper {
    public static AdToastHelper instance;
    private PlayerAdapter adapter;

    public static AdToastHelper getInstance() {
        if (instance == null) {
            synchronized (AdToastHelper.class) {
                if (instance == null) {
                    instance = new AdToastHelper();
                }
            }
        }
        return instance;
    }

    public void setAdapter(PlayerAdapter playerAdapter) {
        this.adapter = playerAdapter;
    }

    /**
     * Static, so it reads the shared instance directly and never creates one.
     */
    public static void showToast(String tmp) {
        if (instance == null || instance.adapter == null) {
            return;
        }
        PlayerToastFactory.postShow(instance.adapter, PlayerToastFactory.createLeftToast((CharSequence) tmp));
    }

    public void release() {
        this.adapter =null;
    }
}
