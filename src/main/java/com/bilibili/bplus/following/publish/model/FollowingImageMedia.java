/*
 * Extends the library ImageMedia with publishing state: a cache path, an edited-image Uri, a
 * pre-edit Uri and an uploaded PictureItem. Each builder constructor sets at most one of these
 * extras, and the ImageMedia constructor copies an existing image into a new builder. Instances
 * round-trip through a Parcel and can be serialized to JSON, while the edit helpers check for and
 * remove the edited file on disk.
 */
package com.bilibili.bplus.following.publish.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;

import java.io.File;

@Keep
public class FollowingImageMedia extends ImageMedia implements Parcelable {
    private String cachePath;

    private Uri preEditUri;
    private Uri editUri;

    private PictureItem pictureItem;
    public FollowingImageMedia(Builder builder) {
        super(builder);
    }

    public FollowingImageMedia(Builder builder, String cachePath) {
        super(builder);
        this.cachePath = cachePath;
    }

    public FollowingImageMedia(Builder builder, Uri uri) {
        super(builder);
        this.editUri = uri;
    }

    public FollowingImageMedia(Builder builder, PictureItem uploadedItem) {
        super(builder);
        this.pictureItem = uploadedItem;
    }

    /**
     * Copies id, path, size, dimensions, MIME type, selection and thumbnail from the source; size
     * passes through String.valueOf because the builder takes it as a string.
     */
    public FollowingImageMedia(ImageMedia imageMedia, String cachePath) {
        this(new Builder(imageMedia.getId(), imageMedia.getPath())
                .withHeight(imageMedia.getHeight())
                .withMimeType(imageMedia.getMimeType())
                .withWidth(imageMedia.getWidth())
                .withSelected(imageMedia.isSelected())
                .withSize(String.valueOf(imageMedia.getSize()))
                .withThumbnailPath(imageMedia.getThumbnailPath()), cachePath);
    }

    /**
     * Reads the base fields, then the four extras in the order writeToParcel writes them;
     * pictureItem is loaded with this class's class loader.
     */
    public FollowingImageMedia(Parcel in) {
        super(in);
        this.cachePath = in.readString();
        this.preEditUri = in.readParcelable(Uri.class.getClassLoader());
        this.editUri = in.readParcelable(Uri.class.getClassLoader());
        this.pictureItem = in.readParcelable(getClass().getClassLoader());
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }


    @Override
    public Type getType() {
        return Type.IMAGE;
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * The order here must match the Parcel constructor: cachePath, preEditUri, editUri,
     * pictureItem. The Uris are written with flags 0, while pictureItem gets the caller's flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.cachePath);
        dest.writeParcelable(this.preEditUri, 0);
        dest.writeParcelable(this.editUri, 0);
        dest.writeParcelable(this.pictureItem, flags);
    }

    public static final Parcelable.Creator<FollowingImageMedia> CREATOR = new Parcelable.Creator<FollowingImageMedia>() {
        @Override
        public FollowingImageMedia createFromParcel(Parcel source) {
            return new FollowingImageMedia(source);
        }

        @Override
        public FollowingImageMedia[] newArray(int size) {
            return new FollowingImageMedia[size];
        }
    };

    public Uri getEditUri() {
        return editUri;
    }

    public void setEditUri(Uri editUri) {
        this.editUri = editUri;
    }

    /**
     * True only when editUri has a non-empty path and a file exists at that path.
     */
    public boolean hasEditorImage() {
        if (editUri != null && !TextUtils.isEmpty(editUri.getPath())) {
            File file = new File(editUri.getPath());
            return file.exists();
        }
        return false;
    }

    /**
     * Deletes the edited file if it exists and clears editUri; an editUri with a null or empty
     * path is left as it is.
     */
    public void deleteOldEdit() {
        if (editUri != null && !TextUtils.isEmpty(editUri.getPath())) {
            File file = new File(editUri.getPath());
            if (file.exists()) {
                file.delete();
            }
            editUri = null;
        }
    }

    public PictureItem getPictureItem() {
        return pictureItem;
    }

    public void setPictureItem(PictureItem pictureItem) {
        this.pictureItem = pictureItem;
    }

    /**
     * Serializes the whole object with fastjson.
     */
    public String getJsonString() {
        return JSONObject.toJSONString(this);
    }
}
