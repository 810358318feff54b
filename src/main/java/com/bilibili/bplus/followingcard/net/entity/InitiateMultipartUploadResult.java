/*
 * Holds the upload id, bucket and key from starting a multipart upload, bound by their capitalised
 * field names.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep()
public class InitiateMultipartUploadResult {

    @Nullable
    public String UploadId;
    @Nullable
    public String Bucket;
    @Nullable
    public String Key;
}
