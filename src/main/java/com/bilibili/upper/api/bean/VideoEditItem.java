/*
 * Adds upload task fields to a VideoItem; isSubmitFailNotFromServer is true when uploadStatus is
 * null or empty.
 */
package com.bilibili.upper.api.bean;

import android.text.TextUtils;

public class VideoEditItem extends VideoItem {

    public long taskId;
    public String uploadStatus;
    public long taskStatus;

    public boolean isSubmitFailNotFromServer() {
        return TextUtils.isEmpty(uploadStatus);
    }
}
