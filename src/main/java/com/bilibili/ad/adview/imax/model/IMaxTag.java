/*
 * Holds one tag on an ad image: its text, its x and y position, a jump URL and report URLs, filled
 * by fastjson and Parcelable so tags survive inside ConfigBean's tag list.
 */
package com.bilibili.ad.adview.imax.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 标签实体信息
 */
@Keep
public class IMaxTag implements Parcelable {

    /**
     * 标签内容
     */
    @JSONField(name = "text")
    public String text;
    /**
     * 标签坐标x
     */
    @JSONField(name = "position_x")
    public float position_x;
    /**
     * 标签坐标y
     */
    @JSONField(name = "position_y")
    public float position_y;
    /**
     * 需要Open or Load地址
     */
    @JSONField(name = "jump_url")
    public String jump_url;
    /**
     * 上报地址
     */
    @JSONField(name = "report_urls")
    public List<String> reportUrls;

    public IMaxTag() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writing order of text, x, y, jump URL and report URLs must match the Parcel
        // constructor below.
        dest.writeString(this.text);
        dest.writeFloat(this.position_x);
        dest.writeFloat(this.position_y);
        dest.writeString(this.jump_url);
        dest.writeStringList(this.reportUrls);
    }

    protected IMaxTag(Parcel in) {
        this.text = in.readString();
        this.position_x = in.readFloat();
        this.position_y = in.readFloat();
        this.jump_url = in.readString();
        // Builds a new list from the Parcel, or returns null when a null list was written.
        this.reportUrls = in.createStringArrayList();
    }

    public static final Creator<IMaxTag> CREATOR = new Creator<IMaxTag>() {
        @Override
        public IMaxTag createFromParcel(Parcel source) {
            return new IMaxTag(source);
        }

        @Override
        public IMaxTag[] newArray(int size) {
            return new IMaxTag[size];
        }
    };
}
