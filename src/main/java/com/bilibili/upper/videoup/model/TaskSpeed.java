/*
 * Immutable snapshot of upload progress: remaining and total byte counts plus already formatted
 * speed and time-left strings, all set once in the constructor.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

@Keep
public class TaskSpeed {
    public final long remainBytes;
    public final long totalbytes;
    public final String speed;
    public final String time;

    public TaskSpeed(long mRemainByte, long totalBytes, String mSpeed, String mTimeLeft) {
        this.remainBytes = mRemainByte;
        this.totalbytes = totalBytes;
        this.speed = mSpeed;
        this.time = mTimeLeft;
    }
}
