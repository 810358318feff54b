/*
 * Byte counter with the time of its last change; update always adds, while updateWDateCheck starts
 * the count afresh on the first change of a new day.
 */
package com.bilibili.lib.neuron.internal.traffic;

import android.support.annotation.Keep;
import android.text.format.DateUtils;

@Keep
public class NetworkStats {
    public long timestamp;
    public long bytes;

    public void update(long size) {
        timestamp = System.currentTimeMillis();
        bytes += size;
    }

    public void updateWDateCheck(long size) {
        // The date check uses the previous timestamp before it is overwritten: 500 bytes recorded
        // yesterday followed by 200 today leaves bytes at 200, not 700.
        final boolean sameDate = DateUtils.isToday(timestamp);
        timestamp = System.currentTimeMillis();
        if (sameDate) {
            bytes += size;
        } else {
            bytes = size;
        }
    }
}
