/*
 * A linear ruler that maps between time and horizontal position. Both directions clamp input below
 * the origin to the origin. For example, with startOffset 0, distance 1000 and duration 10000,
 * time 2500 maps to position 250, and position 250 maps back to 2500.
 */
package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 *（横向时间尺子）
 */
@Keep
public class BRuler implements Serializable {

    // 尺子里距离时间的偏移
    public long startTimeOffset;
    // 尺子的位置距离起始位置的偏移
    public int startOffset;
    // 尺子总时间跨度
    public long duration;
    // 尺子总长度
    public int distance;
    // 时间转换为位置
    public int time2position(long time) {
        long maxTime = Math.max(0, time - startTimeOffset);
        // duration must be nonzero, because it is the divisor that scales time to pixels.
        int maxDistance = (int) ((maxTime * distance) * 1f / (float) duration);
        return startOffset + maxDistance;
    }

    // 位置转换为时间
    public long position2time(int position) {
        int maxDistance = Math.max(0, position - startOffset);
        // Going through float can lose precision on long spans, so a round trip may differ
        // slightly.
        long maxTime = (long) ((maxDistance * 1f / (float) distance) * duration);
        return startTimeOffset + maxTime;
    }
}
