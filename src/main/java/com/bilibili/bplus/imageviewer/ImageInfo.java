package com.bilibili.bplus.imageviewer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

/**
 * One picture of the image viewer: the image it shows (origin), the one saved on download, the
 * smaller one shown while the origin loads (thumbnail), the origin's size in bytes and its pixel
 * size.
 */
public class ImageInfo implements Parcelable {

    private final String originUrl;
    private final String downloadUrl;
    private final String thumbnailUrl;
    private final int size;
    private final int width;
    private final int height;

    public ImageInfo(String originUrl, String downloadUrl, String thumbnailUrl, int size, int width, int height) {
        this.originUrl = originUrl;
        this.downloadUrl = downloadUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    /** The origin is also the one downloaded. */
    public ImageInfo(String originUrl, String thumbnailUrl, int size, int width, int height) {
        this(originUrl, originUrl, thumbnailUrl, size, width, height);
    }

    protected ImageInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getUrl() {
        return originUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getPreviewUrl() {
        return thumbnailUrl;
    }

    /** The file of a picture that is on this device (a file:// origin), else null. */
    @Nullable
    public String getLocalPath() {
        return originUrl != null && originUrl.startsWith("file://") ? Uri.parse(originUrl).getPath() : null;
    }

    public int getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originUrl);
        dest.writeString(downloadUrl);
        dest.writeString(thumbnailUrl);
        dest.writeInt(size);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
