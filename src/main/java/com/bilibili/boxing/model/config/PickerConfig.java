/*
 * Describes how the media picker should behave: selection mode, camera and compression switches,
 * limits on how many images or videos may be chosen, and an optional crop config. Callers build it
 * with a constructor and chained setters that return this. It is then passed on as a Parcelable
 * whose fields are written and read back in one fixed order.
 */
package com.bilibili.boxing.model.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * 多张图选择器属性配置.
 */
public class PickerConfig implements Parcelable {

    public enum Mode {
        SINGLE_IMG,
        MULTI_IMG,
        VIDEO
    }

    public enum ViewMode {
        PREVIEW, EDIT, PRE_EDIT
    }

    /**
     * Defaults are single-image mode, preview view mode, originals allowed, up to 9 images and
     * effectively no cap on videos.
     */
    private Mode mode = Mode.SINGLE_IMG;
    private ViewMode viewMode = ViewMode.PREVIEW;
    private boolean needCamera;
    private boolean needCompress;
    private boolean enableOriginal = true;
    private int maxImageCount = 9;
    private int maxVideoCount = Integer.MAX_VALUE;

    @Nullable
    private CropConfig cropConfig;

    public PickerConfig(Mode mode) {
        this.mode = mode;
    }

    public PickerConfig() {
    }

    public boolean isNeedCamera() {
        return needCamera;
    }


    public boolean isEnableOriginal() {
        return enableOriginal;
    }

    public Mode getMode() {
        return mode;
    }

    @Nullable
    public CropConfig getCropConfig() {
        return cropConfig;
    }

    /**
     * Falls back to 9 when the stored count is 0 or negative; the setter never stores such a
     * value, so this only applies to a count read back from a Parcel.
     */
    public int getMaxImageCount() {
        return maxImageCount > 0 ? maxImageCount : 9;
    }


    public int getMaxVideoCount() {
        return maxVideoCount;
    }

    public boolean isVideoMode() {
        return mode == Mode.VIDEO;
    }

    public boolean isMultiImgMode() {
        return mode == Mode.MULTI_IMG;
    }

    public boolean isSingleImgMode() {
        return mode == Mode.SINGLE_IMG;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public PickerConfig enableCompress() {
        needCompress = true;
        return this;
    }

    public PickerConfig enableCamera() {
        this.needCamera = true;
        return this;
    }
    /**
     * Sets the crop config.
     */
    public PickerConfig setCropConfig(CropConfig compressConfig) {
        this.cropConfig = compressConfig;
        return this;
    }

    /**
     * max length for multi-image.
     */
    public PickerConfig setMaxImageCount(int maxImageCount) {
        // Values below 1 are ignored and the previous limit is kept, so setMaxImageCount(0) leaves
        // the default 9 in place.
        if (maxImageCount >= 1) {
            this.maxImageCount = maxImageCount;
        }
        return this;
    }

    public PickerConfig setMaxVideoCount(int maxVideoCount) {
        // Same rule as for images: a count below 1 keeps the current value, which starts at
        // Integer.MAX_VALUE.
        if (maxVideoCount >= 1) {
            this.maxVideoCount = maxVideoCount;
        }
        return this;
    }

    @Override
    public String toString() {
        return "PickerConfig{" +
                "mMode=" + mode +
                ", mNeedCamera=" + needCamera +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null mode or view mode is written as -1 and restored as null; otherwise the ordinal is
        // written, so reordering the enum constants changes how parcels written earlier decode.
        dest.writeInt(this.mode == null ? -1 : this.mode.ordinal());
        dest.writeInt(this.viewMode == null ? -1 : this.viewMode.ordinal());
        dest.writeParcelable(this.cropConfig, flags);
        // Booleans travel as single bytes, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.needCamera ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needCompress ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableOriginal ? (byte) 1 : (byte) 0);
        dest.writeInt(this.maxImageCount);
        dest.writeInt(this.maxVideoCount);
    }

    protected PickerConfig(Parcel in) {
        int tmpMode = in.readInt();
        this.mode = tmpMode == -1 ? null : Mode.values()[tmpMode];
        int tmpViewMode = in.readInt();
        this.viewMode = tmpViewMode == -1 ? null : ViewMode.values()[tmpViewMode];
        this.cropConfig = in.readParcelable(CropConfig.class.getClassLoader());
        this.needCamera = in.readByte() != 0;
        this.needCompress = in.readByte() != 0;
        this.enableOriginal = in.readByte() != 0;
        this.maxImageCount = in.readInt();
        this.maxVideoCount = in.readInt();
    }

    public static final Parcelable.Creator<PickerConfig> CREATOR = new Parcelable.Creator<PickerConfig>() {
        @Override
        public PickerConfig createFromParcel(Parcel source) {
            return new PickerConfig(source);
        }

        @Override
        public PickerConfig[] newArray(int size) {
            return new PickerConfig[size];
        }
    };
}
