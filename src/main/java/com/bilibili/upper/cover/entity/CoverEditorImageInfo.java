/*
 * Four doubles holding a cover image's translation and per-axis scale.
 */
package com.bilibili.upper.cover.entity;

import android.support.annotation.Keep;

@Keep
public class CoverEditorImageInfo {
    public double transX;
    public double transY;
    public double scaleX;
    public double scaleY;
}
