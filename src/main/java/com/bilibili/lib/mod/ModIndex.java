/*
 * Holds one int, taken either directly or from a notify event's errorCode field, and exposes it
 * unchanged.
 */
package com.bilibili.lib.mod;

import android.support.annotation.NonNull;

import app.player.ModNotifyEvent;

public final class ModIndex {

    private int index;

    public ModIndex(@NonNull ModNotifyEvent event) {
        index = event.errorCode;
    }

    public ModIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
