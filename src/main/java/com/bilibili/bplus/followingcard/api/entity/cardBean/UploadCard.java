/*
 * Tracks a post being uploaded by its Uri and progress value. isFailed stays false unless the
 * three-argument constructor sets it.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.net.Uri;
import android.support.annotation.Keep;

/**
 * 上传中的动态
 */
@Keep
public class UploadCard {
    public boolean isFailed = false;
    public Uri mUri;
    public int mProgress;

    public UploadCard(Uri uri, int progress) {
        mUri = uri;
        mProgress = progress;
    }

    public UploadCard(Uri uri, int progress, boolean isFailed) {
        mUri = uri;
        mProgress = progress;
        this.isFailed = isFailed;
    }

    public UploadCard() {
    }
}
