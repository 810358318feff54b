/*
 * Carries the data of a repost: name, description, cover, content, ids, type codes and emoji info.
 * Instances come from Builder, which collects values through chained with-methods and copies them
 * into a new RepostInfo in build(), or they come back from a parcel through CREATOR. The Parcel
 * constructor reads every field in the order writeToParcel writes them. After construction only
 * setContentString changes state; everything else is read through getters.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class RepostInfo implements Parcelable {

    private String name;
    private String description;
    private String cover;
    private FollowingContent content;
    private long originalId;
    private long dynamicId;
    private long uid;
    private int type;

    private int specialType;
    private int emojiType;

    /**
     * Null when absent; writeParcelable records the null and readParcelable restores it.
     */
    @Nullable private EmojiInfo emojiInfo;

    /**
     * Private, so other classes get instances through Builder.build() or CREATOR instead of
     * calling new.
     */
    private RepostInfo() {

    }

    /**
     * Must match writeToParcel field for field; content and emojiInfo are read with their own
     * class loaders and may be null.
     */
    protected RepostInfo(Parcel in) {
        name = in.readString();
        description = in.readString();
        cover = in.readString();
        content = in.readParcelable(FollowingContent.class.getClassLoader());
        originalId = in.readLong();
        dynamicId = in.readLong();
        uid = in.readLong();
        type = in.readInt();
        specialType = in.readInt();
        emojiType = in.readInt();
        emojiInfo = in.readParcelable(EmojiInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(cover);
        dest.writeParcelable(content, flags);
        dest.writeLong(originalId);
        dest.writeLong(dynamicId);
        dest.writeLong(uid);
        dest.writeInt(type);
        dest.writeInt(specialType);
        dest.writeInt(emojiType);
        dest.writeParcelable(emojiInfo, flags);
    }

    public static final Creator<RepostInfo> CREATOR = new Creator<RepostInfo>() {
        @Override
        public RepostInfo createFromParcel(Parcel in) {
            return new RepostInfo(in);
        }

        @Override
        public RepostInfo[] newArray(int size) {
            return new RepostInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Nullable
    public EmojiInfo getEmojiInfo() {
        return emojiInfo;
    }

    public int getEmojiType() {
        return emojiType;
    }

    public String getCover() {
        return cover;
    }

    public FollowingContent getContent() {
        return content;
    }

    public long getOriginalId() {
        return originalId;
    }

    public long getDynamicId() {
        return dynamicId;
    }

    public long getUid() {
        return uid;
    }

    public int getType() {
        return type;
    }

    public int getSpecialType() {
        return specialType;
    }

    /**
     * Creates an empty FollowingContent when none exists so that the text can be set; otherwise it
     * overwrites the text of the existing content in place. Because build() copies the builder's
     * content reference, a content object passed to withContent is the same object this method
     * changes.
     */
    public void setContentString(String string) {
        if (content == null) {
            content = new FollowingContent();
        }
        content.text = string;
    }

    /**
     * The fields mirror RepostInfo's and keep Java defaults (null or 0) until a with-method sets
     * them; each with-method returns this so calls can be chained.
     */
    public static final class Builder {
        private String name;
        private String description;
        private String cover;
        private FollowingContent content;
        private long originalId;
        private long dynamicId;
        private long uid;
        private int type;

        private int specialType;
        private int emojiType;
        private EmojiInfo emojiInfo;

        public Builder() {
        }

        public Builder withEmojiInfo(EmojiInfo emojiInfo) {
            this.emojiInfo = emojiInfo;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder withCover(String cover) {
            this.cover = cover;
            return this;
        }

        public Builder withContent(FollowingContent content) {
            this.content = content;
            return this;
        }

        public Builder withOriginalId(long originalId) {
            this.originalId = originalId;
            return this;
        }

        public Builder withDynamicId(long dynamicId) {
            this.dynamicId = dynamicId;
            return this;
        }

        public Builder withUid(long uid) {
            this.uid = uid;
            return this;
        }

        public Builder withType(int type) {
            this.type = type;
            return this;
        }

        public Builder withSpecialType(int specialType) {
            this.specialType = specialType;
            return this;
        }

        /**
         * Each call makes a new RepostInfo, so one builder can produce several instances; they
         * share the same content and emojiInfo objects instead of holding copies.
         */
        public RepostInfo build() {
            RepostInfo repostInfo = new RepostInfo();
            repostInfo.content = content;
            repostInfo.originalId = originalId;
            repostInfo.type = type;
            repostInfo.cover = cover;
            repostInfo.description = description;
            repostInfo.dynamicId = dynamicId;
            repostInfo.uid = uid;
            repostInfo.name = name;
            repostInfo.specialType = specialType;
            repostInfo.emojiType = emojiType;
            repostInfo.emojiInfo = emojiInfo;
            return repostInfo;
        }
    }
}
