/*
 * Pairs a poster (PaintingUser) with the posted work (PaintingItem) and wraps queries over them
 * that tolerate a missing item: category tests, first picture, picture count and avatar URL. The
 * share text, link and image calls delegate to PaintingItem. Instances come from fastjson or from
 * PaintingActivityCard.convertToPainting. Only user and item are parceled, each through its own
 * Parcelable. checkValid requires both halves to be present and each to pass its own check.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public class Painting implements Parcelable {

    public static final Creator<Painting> CREATOR = new Creator<Painting>() {

        @Override
        public Painting createFromParcel(Parcel source) {
            return new Painting(source);
        }

        @Override
        public Painting[] newArray(int size) {
            return new Painting[size];
        }
    };

    public PaintingUser user;
    public PaintingItem item;

    /**
     * Kept only in memory: writeToParcel and the Parcel constructor skip it, so a copy rebuilt
     * from a Parcel starts with false.
     */
    public boolean isNotExist_NotPASS = false;

    public Painting() {
    }

    protected Painting(Parcel in) {
        user = in.readParcelable(PaintingUser.class.getClassLoader());
        item = in.readParcelable(PaintingItem.class.getClassLoader());
    }

    public boolean check() {
        return true;
    }

    public long getPaintingId() {
        // Falls back to 0 when item is absent, a value PaintingItem.checkValid would reject.
        return item != null ? item.docId : 0;
    }

    public boolean isDailyCategory() {
        return item != null && item.category != null && item.category.equals("daily");
    }

    public boolean isCosCategory() {
        return item != null && item.category != null && item.category.equals("cos");
    }

    public boolean isDrawCategory() {
        return item != null && item.category != null && item.category.equals("draw");
    }

    public PaintingPicture getFirstPicture() {
        if (item == null) return null;
        // Returns null for a missing or empty list and also when the first picture has no src;
        // e.g. pictures [{src null}, {src "a"}] gives null, not the second picture.
        if (item.pictures == null || item.pictures.isEmpty() || item.pictures.get(0).src == null) return null;
        return item.pictures.get(0);
    }

    public String getPosterAvatar() {
        // Starts from an empty string, so the result is never null whether user or its headUrl is
        // missing.
        String avatarUrl = "";
        if (user != null) {
            if (user.headUrl != null) {
                avatarUrl = user.headUrl;
            }
        }
        return avatarUrl;
    }

    public boolean isSinglePicture() {
        return item != null && item.pictures != null && item.pictures.size() == 1;
    }

    public int getPictureCount() {
        return item != null && item.pictures != null ? item.pictures.size() : 0;
    }

    public String getShareTitle(boolean needTopic) {
        return item.getShareTitle(needTopic);
    }

    public String getShareDesc() {
        // The prefix is returned even when the name is empty, so the description always starts
        // with it.
        if (!TextUtils.isEmpty(user.name)) return "来自：" + user.name;
        return "来自：";
    }

    public String getShareUrl() {
        return item.getShareUrl();
    }

    public String getShareImage() {
        return item == null ? "" : item.getShareImage();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeParcelable(item, flags);
    }

    public boolean checkValid() {
        // The null checks run first, so the nested checkValid calls only run on objects that
        // exist.
        return user != null && item != null && user.checkValid() && item.checkValid();
    }

}
