package com.bilibili.multitypeplayer.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.multitypeplayer.domain.playpage.bean.PageExtra;
import com.bilibili.multitypeplayer.domain.playpage.bean.UpperExtra;
import com.bilibili.multitypeplayer.utils.AudioFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of a playlist (a video or a song), as the playlist API gives it, with the page the
 * player is on. Pages are numbered from 1.
 */
@Keep
public class MultitypeMedia implements Parcelable, Cloneable {
    public long id;
    public int type;
    public String title;
    public String cover;
    public String intro;
    public int duration;
    public int attr;
    public String link = "";
    public UpperExtra upper;
    public List<PageExtra> pages = new ArrayList<>();
    @JSONField(name = "cnt_info")
    public SocializeInfo socializeInfo;
    @JSONField(name = "like_state")
    public int likeState;
    @JSONField(name = "cover_type")
    public int coverType;
    @JSONField(name = "page")
    public int totalPage;
    /** The page that plays, and the one before it (0 when none). */
    @JSONField(serialize = false, deserialize = false)
    public int currentPage = 1;
    @JSONField(serialize = false, deserialize = false)
    public int oldPage;
    /** Checked in the playlist's edit mode. */
    @JSONField(serialize = false, deserialize = false)
    public boolean selected;

    public MultitypeMedia() {
    }

    protected MultitypeMedia(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.title = in.readString();
        this.cover = in.readString();
        this.intro = in.readString();
        this.duration = in.readInt();
        this.attr = in.readInt();
        this.link = in.readString();
        this.upper = in.readParcelable(UpperExtra.class.getClassLoader());
        this.pages = in.createTypedArrayList(PageExtra.CREATOR);
        this.likeState = in.readInt();
        this.coverType = in.readInt();
        this.totalPage = in.readInt();
        this.currentPage = in.readInt();
        this.oldPage = in.readInt();
    }

    public boolean isAudio() {
        return AudioFlags.isAudioType(type);
    }

    public boolean isVideo() {
        return AudioFlags.isVideoType(type);
    }

    /** A video's cover (cover_type 2) is 16:9; a song's is square. */
    public boolean isCover16_9() {
        return coverType == 2;
    }

    /** like_state: 1 liked, -1 disliked, 0 neither. */
    public boolean isLike() {
        return likeState == 1;
    }

    public boolean isDislike() {
        return likeState == -1;
    }

    /** Likes it and counts the like. */
    public void upLike() {
        likeState = 1;
        if (socializeInfo != null) socializeInfo.thumb_up++;
    }

    /** Takes the like back and uncounts it. */
    public void downLike() {
        likeState = 0;
        if (socializeInfo != null && socializeInfo.thumb_up > 0) socializeInfo.thumb_up--;
    }

    /** Dislikes it: a liked item is no longer liked. */
    public void upDislike() {
        if (isLike()) downLike();
        likeState = -1;
    }

    /** Takes the dislike back. */
    public void downDislike() {
        likeState = 0;
    }

    /** A copy with the same values (the pages list is shared). */
    @Override
    public MultitypeMedia clone() {
        try {
            return (MultitypeMedia) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The same item of a playlist: the same id (a copy, or the item as a later page gives it). */
    @Override
    public boolean equals(Object o) {
        return o instanceof MultitypeMedia && ((MultitypeMedia) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.intro);
        dest.writeInt(this.duration);
        dest.writeInt(this.attr);
        dest.writeString(this.link);
        dest.writeParcelable(this.upper, flags);
        dest.writeTypedList(this.pages);
        dest.writeInt(this.likeState);
        dest.writeInt(this.coverType);
        dest.writeInt(this.totalPage);
        dest.writeInt(this.currentPage);
        dest.writeInt(this.oldPage);
    }

    public static final Creator<MultitypeMedia> CREATOR = new Creator<MultitypeMedia>() {
        @Override
        public MultitypeMedia createFromParcel(Parcel source) {
            return new MultitypeMedia(source);
        }

        @Override
        public MultitypeMedia[] newArray(int size) {
            return new MultitypeMedia[size];
        }
    };
}
