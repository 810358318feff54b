package com.bilibili.opd.app.sentinel;

import android.support.annotation.NonNull;

/** Sees each event that a monitor reports before it is sent; returning true keeps it back. */
public abstract class SentinelEventHandler {
    protected abstract boolean handle(@NonNull SentinelEvent event);
}
