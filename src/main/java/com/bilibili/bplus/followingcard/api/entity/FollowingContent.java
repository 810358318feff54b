/*
 * Holds a post's content: text, control indexes, emoji details, user ids and a publish extension,
 * with helpers that turn them into strings. The Parcel form carries controlIndexs, text, extension
 * and emojiDetails in that order. uIds and mallInfos are not written, so they are lost across a
 * parcel.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.emoji.EmojiDetail;
import com.bilibili.bplus.followingcard.api.entity.cardBean.MallCard;
import com.bilibili.commons.StringUtils;

import java.util.List;

@Keep
public class FollowingContent implements Parcelable{
    @Nullable
    public List<ControlIndex> controlIndexs;
    /**
     * fastjson does not fill this from JSON, but it is still parcelled.
     */
    @JSONField(deserialize = false)
    @Nullable
    public List<EmojiDetail> emojiDetails;
    @Nullable
    public String text;

    @Nullable
    public transient Long[] uIds;

    @Nullable
    public PublishExtension extension;

    public FollowingContent(@Nullable List<ControlIndex> controlIndexs) {
        this.controlIndexs = controlIndexs;
    }

    public FollowingContent() {
    }

    /**
     * Returns the control indexes as a JSON array string, or "" when the list is null.
     */
    public String getAtIndexString() {
        return controlIndexs != null ? JSON.toJSONString(controlIndexs) : "";
    }

    /**
     * A null uIds is first replaced with an empty array, which makes the result "". For example,
     * ids {1, 2} give "1,2".
     */
    public String getCtrlId() {
        if (uIds == null) {
            uIds = new Long[0];
        }
        return StringUtils.join(uIds, ",");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null when there is no extension.
     */
    public String getExtention() {
        return extension != null ? JSONObject.toJSONString(extension) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor below.
        dest.writeTypedList(this.controlIndexs);
        dest.writeString(this.text);
        dest.writeParcelable(this.extension, flags);
        dest.writeTypedList(this.emojiDetails);
    }

    protected FollowingContent(Parcel in) {
        this.controlIndexs = in.createTypedArrayList(ControlIndex.CREATOR);
        this.text = in.readString();
        this.extension = in.readParcelable(PublishExtension.class.getClassLoader());
        this.emojiDetails = in.createTypedArrayList(EmojiDetail.CREATOR);
    }

    public static final Parcelable.Creator<FollowingContent> CREATOR = new Parcelable.Creator<FollowingContent>() {
        @Override
        public FollowingContent createFromParcel(Parcel source) {
            return new FollowingContent(source);
        }

        @Override
        public FollowingContent[] newArray(int size) {
            return new FollowingContent[size];
        }
    };

    @Nullable
    public List<MallCard.MallInfo> mallInfos;

}
