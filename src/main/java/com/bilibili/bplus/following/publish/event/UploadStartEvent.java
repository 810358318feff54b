/*
 * Announces an upload start by carrying the UploadTask itself; it does not extend UploadEvent, so
 * it has no id.
 */
package com.bilibili.bplus.following.publish.event;

import android.support.annotation.Keep;

import com.bilibili.bplus.following.publish.upload.UploadTask;

@Keep
public class UploadStartEvent {
    private UploadTask mUploader;

    public UploadStartEvent(UploadTask uploader) {
        mUploader = uploader;
    }

    public UploadTask getUploader() {
        return mUploader;
    }
}
