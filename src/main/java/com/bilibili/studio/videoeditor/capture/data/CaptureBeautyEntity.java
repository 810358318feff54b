/*
 * Holds one beauty adjustment. The constructor reads the current value from preferences, keyed by
 * params and falling back to defaultValue, and turns it into a percentage of maxValue for
 * progress.
 */
package com.bilibili.studio.videoeditor.capture.data;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;

import app.player.PreferenceHelper;

@Keep
public class CaptureBeautyEntity {
    public String params;
    public float maxValue;
    public float currentValue;
    public int progress;
    public float defaultValue;
    public String name;
    @DrawableRes
    public int coverId;
    public boolean isSelect;
    public boolean isDirection;

    public CaptureBeautyEntity(Context context, String name, String params, @DrawableRes int resId,
                               boolean isSelect, boolean isDirection, float maxValue, float defaultValue) {
        this.name = name;
        this.params = params;
        this.coverId = resId;
        this.isSelect = isSelect;
        this.isDirection = isDirection;
        this.maxValue = maxValue;
        currentValue = PreferenceHelper.getPreferences(context).getFloat(params,defaultValue);
        this.defaultValue = defaultValue;
        // For example, maxValue 2 and currentValue 0.5 give round(50 / 2) = 25; maxValue must be
        // non-zero for a usable percentage.
        progress = Math.round(currentValue * 100 / maxValue);
    }
}
