/*
 * Holds the location, bucket, key and ETag of a completed multipart upload. The capitalised field
 * names are matched against payload keys exactly as written.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep()
public class CompleteMultipartUploadResult {

    @Nullable
    public String Location;
    @Nullable
    public String Bucket;
    @Nullable
    public String Key;
    @Nullable
    public String ETag;
}
