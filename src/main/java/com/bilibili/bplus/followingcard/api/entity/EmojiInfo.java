/*
 * Carries the list of EmojiDetail entries that fastjson reads from "emoji_details", and passes
 * that list through an Android Parcel as a typed list.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.emoji.EmojiDetail;

import java.util.List;

@Keep
public class EmojiInfo implements Parcelable {

    @JSONField(name = "emoji_details")
    public List<EmojiDetail> emojiDetails;

    public EmojiInfo() {
    }

    protected EmojiInfo(Parcel in) {
        // Rebuilds each entry with EmojiDetail.CREATOR. A list written as null comes back null,
        // not empty.
        this.emojiDetails = in.createTypedArrayList(EmojiDetail.CREATOR);
    }

    public static final Parcelable.Creator<EmojiInfo> CREATOR = new Parcelable.Creator<EmojiInfo>() {
        @Override
        public EmojiInfo createFromParcel(Parcel source) {
            return new EmojiInfo(source);
        }

        @Override
        public EmojiInfo[] newArray(int size) {
            return new EmojiInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the constructor, because writeTypedList pairs with createTypedArrayList.
        dest.writeTypedList(this.emojiDetails);
    }
}
