/*
 * Captures a notify event's progress value once at construction; there is no setter, so it stays
 * fixed.
 */
package com.bilibili.lib.mod;

import android.support.annotation.NonNull;

import app.player.ModNotifyEvent;

public final class ModRatio {

    private float ratio;

    public ModRatio(@NonNull ModNotifyEvent event) {
        ratio = event.progress;
    }

    public float getRatio() {
        return ratio;
    }
}
