/*
 * One selectable ratio entry: a label, a selection flag, a float ratio and a drawable id. The
 * constructor is package-private. clone makes a shallow field copy and returns null only if
 * super.clone throws.
 */
package com.bilibili.studio.videoeditor.ms.picture;

import android.support.annotation.Nullable;

import java.io.Serializable;

public class PictureRatioBean implements Serializable, Cloneable {
    @Nullable
    public String name;
    public boolean isSelected;
    public float ratio;
    public int imgRes;

    PictureRatioBean(@Nullable String name, boolean isSelected, float ratio, int imgRes) {
        this.name = name;
        this.isSelected = isSelected;
        this.ratio = ratio;
        this.imgRes = imgRes;
    }

    @Nullable
    @Override
    public PictureRatioBean clone() {
        try {
            return (PictureRatioBean) super.clone();
        } catch (CloneNotSupportedException pass) {
        }
        return null;
    }
}
