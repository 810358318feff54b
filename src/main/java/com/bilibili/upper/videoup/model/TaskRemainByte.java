/*
 * Mutable holder for a single count of bytes still to upload.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

@Keep
public class TaskRemainByte {
    public long remainBytes;

}
