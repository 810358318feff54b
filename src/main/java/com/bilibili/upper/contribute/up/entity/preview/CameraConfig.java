/*
 * Holds three pairs of minimum and maximum second limits (coo, videoup and dyna) as longs; keys
 * map by field name and absent ones stay 0.
 */
package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class CameraConfig implements Serializable {
    public long coo_max_sec;
    public long coo_min_sec;
    public long videoup_max_sec;
    public long videoup_min_sec;
    public long dyna_max_sec;
    public long dyna_min_sec;

}
