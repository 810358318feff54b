/*
 * Single-field response model holding the url string returned for an uploaded cover.
 */
package com.bilibili.upper.contribute.up.entity;

import android.support.annotation.Keep;

@Keep
public class ResultUploadCover {
    public String url ;
}
