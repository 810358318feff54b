package com.bilibili.column.ui.detail.image;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.bilibili.base.BiliContext;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * A picture of the image viewer: the shown picture and, if the article has one, its original
 * (loaded on demand; its progress events carry originTextRef).
 */
public class ColumnImageParcelable implements Parcelable {
    public String src;
    public int width;
    public int height;
    public String rawUrl;
    public int rawWidth;
    public int rawHeight;
    public long rawSize;
    /** The key of the original's loading events. */
    public String originTextRef;
    /** Whether the original is loading now (the viewer's state, not kept in a parcel). */
    public boolean loading;

    public ColumnImageParcelable() {
    }

    /** Readies the image for the viewer: its original is not loading yet. */
    public void prepare(Context context) {
        loading = false;
    }

    protected ColumnImageParcelable(Parcel in) {
        src = in.readString();
        width = in.readInt();
        height = in.readInt();
        rawUrl = in.readString();
        rawWidth = in.readInt();
        rawHeight = in.readInt();
        rawSize = in.readLong();
        originTextRef = in.readString();
    }

    /** The picture to show: the original once it is loaded, else the shown one. */
    public Uri getUrl() {
        return Uri.parse(isRawLoaded() ? rawUrl : src);
    }

    public String getImageUrl() {
        return isRawLoaded() ? rawUrl : src;
    }

    /** The file name of the picture (the last part of its address). */
    public String getName() {
        String url = getImageUrl();
        return url == null ? "" : Uri.parse(url).getLastPathSegment();
    }

    public boolean isGif() {
        String url = getImageUrl();
        return url != null && url.toLowerCase().contains(".gif");
    }

    public boolean hasRaw() {
        return !TextUtils.isEmpty(rawUrl) && !TextUtils.equals(rawUrl, src);
    }

    /** Whether the original is in the image cache already. */
    public boolean isRawLoaded() {
        if (!hasRaw() || !Fresco.hasBeenInitialized()) {
            return false;
        }
        Uri uri = Uri.parse(rawUrl);
        return Fresco.getImagePipeline().isInBitmapMemoryCache(uri) || Fresco.getImagePipeline().isInDiskCacheSync(uri);
    }

    /** The original's size as the viewer's button shows it ("1.2 MB"). */
    public String getRawSize() {
        return rawSize > 0 ? Formatter.formatShortFileSize(BiliContext.application(), rawSize) : "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColumnImageParcelable)) {
            return false;
        }
        ColumnImageParcelable other = (ColumnImageParcelable) o;
        return TextUtils.equals(src, other.src) && TextUtils.equals(rawUrl, other.rawUrl);
    }

    @Override
    public int hashCode() {
        return (src == null ? 0 : src.hashCode()) * 31 + (rawUrl == null ? 0 : rawUrl.hashCode());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(src);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(rawUrl);
        dest.writeInt(rawWidth);
        dest.writeInt(rawHeight);
        dest.writeLong(rawSize);
        dest.writeString(originTextRef);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ColumnImageParcelable> CREATOR = new Creator<ColumnImageParcelable>() {
        @Override
        public ColumnImageParcelable createFromParcel(Parcel in) {
            return new ColumnImageParcelable(in);
        }

        @Override
        public ColumnImageParcelable[] newArray(int size) {
            return new ColumnImageParcelable[size];
        }
    };
}
