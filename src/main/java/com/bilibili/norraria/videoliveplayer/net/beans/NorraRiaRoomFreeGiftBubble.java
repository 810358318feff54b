/*
 * Describes a free-gift bubble, with its text, a base colour, a highlight colour, a url and a
 * details flag, mapped from JSON and carried between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle text, color, highlight, url and isDetail in that
 * same order, so the two must stay in step or values land in the wrong fields.
 */
package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class NorraRiaRoomFreeGiftBubble implements Parcelable {

    /**
     * These two constants are the expected values of isDetail; when the JSON has no "is_detail"
     * key, the field stays 0, which matches DISABLE_DETAILS.
     */
    public static final int ENABLE_DETAILS = 1;
    public static final int DISABLE_DETAILS = 0;

    @JSONField(name = "text")
    public String text;

    /**
     * This colour string and the highlight below keep their defaults when the JSON lacks their
     * keys.
     */
    @JSONField(name = "color")
    public String color = "#ffffffff";

    @JSONField(name = "highlight")
    public String highlight = "#fdff2fff";

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "is_detail")
    public int isDetail;

    public NorraRiaRoomFreeGiftBubble() {
    }

    protected NorraRiaRoomFreeGiftBubble(Parcel in) {
        text = in.readString();
        color = in.readString();
        highlight = in.readString();
        url = in.readString();
        // The int is read last because writeToParcel writes it after the four strings.
        isDetail = in.readInt();
    }

    public static final Creator<NorraRiaRoomFreeGiftBubble> CREATOR = new Creator<NorraRiaRoomFreeGiftBubble>() {
        @Override
        public NorraRiaRoomFreeGiftBubble createFromParcel(Parcel in) {
            return new NorraRiaRoomFreeGiftBubble(in);
        }

        @Override
        public NorraRiaRoomFreeGiftBubble[] newArray(int size) {
            return new NorraRiaRoomFreeGiftBubble[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(color);
        dest.writeString(highlight);
        dest.writeString(url);
        dest.writeInt(isDetail);
    }
}
