/*
 * Holds the source Uri plus a target aspect ratio and output size for a crop, built by chaining
 * setters on a new instance and passed between components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order, because the fields are read back by position.
 */
package com.bilibili.boxing.model.config;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class CropConfig implements Parcelable {

    /**
     * Shorthand for the constructor, so a config can be started and chained in one expression,
     * e.g. CropConfig.of(uri).setAspectRatio(1, 1).
     */
    public static CropConfig of(@NonNull Uri uri) {
        return new CropConfig(uri);
    }

    private Uri uri;
    private float aspectX;
    private float aspectY;
    private int outputWidth;
    private int outputHeight;

    public CropConfig(Uri uri) {
        this.uri = uri;
    }

    /**
     * Returns this so calls chain; a ratio or size that is never set stays at 0.
     */
    public CropConfig setAspectRatio(float x, float y) {
        this.aspectX = x;
        this.aspectY = y;
        return this;
    }

    public CropConfig setOutputSize(int x, int y) {
        this.outputWidth = x;
        this.outputHeight = y;
        return this;
    }

    public float getAspectX() {
        return aspectX;
    }

    public float getAspectY() {
        return aspectY;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public Uri getUri() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is uri, aspectX, aspectY, outputWidth, outputHeight, and the Parcel
        // constructor reads in exactly this order.
        dest.writeParcelable(this.uri, flags);
        dest.writeFloat(this.aspectX);
        dest.writeFloat(this.aspectY);
        dest.writeInt(this.outputWidth);
        dest.writeInt(this.outputHeight);
    }

    CropConfig(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.aspectX = in.readFloat();
        this.aspectY = in.readFloat();
        this.outputWidth = in.readInt();
        this.outputHeight = in.readInt();
    }

    public static final Parcelable.Creator<CropConfig> CREATOR = new Parcelable.Creator<CropConfig>() {
        @Override
        public CropConfig createFromParcel(Parcel source) {
            return new CropConfig(source);
        }

        @Override
        public CropConfig[] newArray(int size) {
            return new CropConfig[size];
        }
    };
}
