/*
 * Carries a float upload progress value; this constructor leaves the inherited id null.
 */
package com.bilibili.bplus.following.publish.event;

import android.support.annotation.Keep;

@Keep
public class UploadProgressEvent extends UploadEvent {
    private float mProgress;

    public UploadProgressEvent(float progress) {
        mProgress = progress;
    }

    public float getProgress() {
        return mProgress;
    }
}
