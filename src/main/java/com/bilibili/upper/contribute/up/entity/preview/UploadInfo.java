/*
 * Holds a numeric info value with a url and a reason string; each field maps by its own name.
 */
package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UploadInfo implements Serializable {
    public long info;
    public String url;
    public String reason;
}
