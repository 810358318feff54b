/*
 * Carries a repost's comment text together with its @-mention entries, and can be passed between
 * Android components as a Parcelable. getAtIndexString turns the mentions into a fastjson array
 * string, and getCtrlId joins uIds with commas. uIds is transient and is not written by
 * writeToParcel, so it is lost when the object is parceled.
 */
package com.bilibili.bplus.painting.api.repost;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.commons.StringUtils;

import java.util.List;

@Keep
public class PaintingFollowingContent implements Parcelable {

    public static final Creator<PaintingFollowingContent> CREATOR = new Creator<PaintingFollowingContent>() {
        @Override
        public PaintingFollowingContent createFromParcel(Parcel source) {
            return new PaintingFollowingContent(source);
        }

        @Override
        public PaintingFollowingContent[] newArray(int size) {
            return new PaintingFollowingContent[size];
        }
    };
    /**
     * 所有的@ 对象, 包含indices 与 对象信息
     */
    public List<ControlIndex> atIndexes;
    /**
     * 转发评论文字
     */
    public String text;
    public transient Long[] uIds;

    public PaintingFollowingContent(List<ControlIndex> atIndexes) {
        this.atIndexes = atIndexes;
    }

    public PaintingFollowingContent() {
    }

    /**
     * Reads in the same order writeToParcel writes (mentions, then text); changing one order
     * without the other misreads the parcel.
     */
    protected PaintingFollowingContent(Parcel in) {
        atIndexes = in.createTypedArrayList(ControlIndex.CREATOR);
        text = in.readString();
    }

    /**
     * Returns an empty string rather than null when there are no mentions.
     */
    public String getAtIndexString() {
        if (atIndexes != null) {
            return JSON.toJSONString(atIndexes);
        } else {
            return "";
        }
    }

    public String getCtrlId() {
        // A null uIds becomes an empty array first, so the join is never handed null.
        if (uIds == null) {
            uIds = new Long[0];
        }
        return StringUtils.join(uIds, ",");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(atIndexes);
        dest.writeString(text);
    }
}
