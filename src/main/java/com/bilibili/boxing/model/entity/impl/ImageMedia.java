package com.bilibili.boxing.model.entity.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.ImageCompressor;

import java.io.File;

/** A picture of the media store: its thumbnail, size in pixels, mime type and selection. */
public class ImageMedia extends BaseMedia {
    /** The largest picture (and, without a limit of its own, GIF) the picker takes, in bytes. */
    public static final long MAX_IMAGE_SIZE = 10L * 1024 * 1024;
    private static final String MIME_GIF = "image/gif";

    public enum ImageType {
        PNG, JPG, GIF
    }

    private boolean mIsSelected;
    private String mThumbnailPath;
    private String mCompressPath;
    private int mHeight;
    private int mWidth;
    private ImageType mImageType;
    private String mMimeType;

    public ImageMedia(String id, String path) {
        super(id, path);
    }

    public ImageMedia(Builder builder) {
        super(builder.mId, builder.mImagePath);
        mThumbnailPath = builder.mThumbnailPath;
        mSize = builder.mSize;
        mHeight = builder.mHeight;
        mWidth = builder.mWidth;
        mIsSelected = builder.mIsSelected;
        mMimeType = builder.mMimeType;
        mImageType = typeOf(mMimeType);
    }

    protected ImageMedia(Parcel in) {
        super(in);
        mIsSelected = in.readByte() != 0;
        mThumbnailPath = in.readString();
        mCompressPath = in.readString();
        mHeight = in.readInt();
        mWidth = in.readInt();
        int type = in.readInt();
        mImageType = type == -1 ? null : ImageType.values()[type];
        mMimeType = in.readString();
    }

    private static ImageType typeOf(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return ImageType.PNG;
        }
        if (MIME_GIF.equals(mimeType)) {
            return ImageType.GIF;
        }
        if ("image/jpeg".equals(mimeType) || "image/jpg".equals(mimeType)) {
            return ImageType.JPG;
        }
        return ImageType.PNG;
    }

    @Override
    public Type getType() {
        return Type.IMAGE;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    /** The thumbnail's path, or the picture's own when the store has no thumbnail. */
    public String getThumbnailPath() {
        if (!TextUtils.isEmpty(mThumbnailPath) && new File(mThumbnailPath).exists()) {
            return mThumbnailPath;
        }
        return getPath();
    }

    /** Compresses the picture into the compressor's folder; its path is then the compressed path. */
    public boolean compress(ImageCompressor compressor) {
        File compressed = compressor.compress(new File(getPath()));
        if (compressed == null) {
            return false;
        }
        mCompressPath = compressed.getAbsolutePath();
        return true;
    }

    /** The compressed copy's path, or the picture's own when there is none. */
    public String getCompressPath() {
        return TextUtils.isEmpty(mCompressPath) ? getPath() : mCompressPath;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public ImageType getImageType() {
        return mImageType;
    }

    public void setImageType(ImageType imageType) {
        mImageType = imageType;
    }

    /** The picture as a file uri; Uri.EMPTY without a path. */
    public Uri getImageUri() {
        String path = getPath();
        return TextUtils.isEmpty(path) ? Uri.EMPTY : Uri.fromFile(new File(path));
    }

    /** Adds the picture to the media store, so that the galleries list it. */
    public void saveMediaStore(ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, getId());
        values.put(MediaStore.Images.Media.DATA, getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE,
                mImageType == ImageType.JPG ? "image/jpeg" : isGif() ? MIME_GIF : "image/png");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public boolean isGif() {
        return mImageType == ImageType.GIF || MIME_GIF.equals(mMimeType);
    }

    /** Larger than the picker takes. */
    public boolean isOverSize() {
        return getSize() > MAX_IMAGE_SIZE;
    }

    /** A GIF larger than maxSizeMb MiB (0: than the picker takes). */
    public boolean isGifOverSize(int maxSizeMb) {
        long limit = maxSizeMb > 0 ? maxSizeMb * 1024L * 1024L : MAX_IMAGE_SIZE;
        return isGif() && getSize() > limit;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImageMedia)) {
            return false;
        }
        ImageMedia other = (ImageMedia) obj;
        return !TextUtils.isEmpty(getPath()) && getPath().equals(other.getPath());
    }

    @Override
    public int hashCode() {
        return getPath() == null ? 0 : getPath().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(mIsSelected ? (byte) 1 : (byte) 0);
        dest.writeString(mThumbnailPath);
        dest.writeString(mCompressPath);
        dest.writeInt(mHeight);
        dest.writeInt(mWidth);
        dest.writeInt(mImageType == null ? -1 : mImageType.ordinal());
        dest.writeString(mMimeType);
    }

    public static final Creator<ImageMedia> CREATOR = new Creator<ImageMedia>() {
        @Override
        public ImageMedia createFromParcel(Parcel source) {
            return new ImageMedia(source);
        }

        @Override
        public ImageMedia[] newArray(int size) {
            return new ImageMedia[size];
        }
    };

    /** Builds an ImageMedia from the media store's columns. */
    public static class Builder {
        private final String mId;
        private final String mImagePath;
        private boolean mIsSelected;
        private String mThumbnailPath;
        private String mSize;
        private int mHeight;
        private int mWidth;
        private String mMimeType;

        public Builder(String id, String path) {
            mId = id;
            mImagePath = path;
        }

        /** The thumbnail's path. */
        public Builder withThumbnailPath(String thumbnailPath) {
            mThumbnailPath = thumbnailPath;
            return this;
        }

        /** The height in pixels. */
        public Builder withHeight(int height) {
            mHeight = height;
            return this;
        }

        /** Whether it is selected. */
        public Builder withSelected(boolean selected) {
            mIsSelected = selected;
            return this;
        }

        /** The mime type. */
        public Builder withMimeType(String mimeType) {
            mMimeType = mimeType;
            return this;
        }

        /** The width in pixels. */
        public Builder withWidth(int width) {
            mWidth = width;
            return this;
        }

        /** The size in bytes. */
        public Builder withSize(String size) {
            mSize = size;
            return this;
        }

        public ImageMedia build() {
            return new ImageMedia(this);
        }
    }
}
