/*
 * Report reason shown to the user, with a selection flag and an evidence flag, passed between
 * components as a Parcelable. getDefaultItems is the only way to build items outside a parcel.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PaintingReportItem implements Parcelable {

    public boolean selected;
    public int reportId;
    public String title;
    public String description;
    public boolean needEvidence;

    /**
     * Private, so new items come only from getDefaultItems or a parcel. selected and needEvidence
     * start false.
     */
    private PaintingReportItem(String title, int reportId, String description) {
        this.title = title;
        this.reportId = reportId;
        this.description = description;
    }

    /**
     * Builds a new list on every call, so marking an item selected does not affect later calls. It
     * holds five items with ids 1 to 5, and only the first has a non-empty description.
     */
    public static ArrayList<PaintingReportItem> getDefaultItems() {
        ArrayList<PaintingReportItem> list = new ArrayList<>();
        list.add(new PaintingReportItem("侵犯版权", 1, "如果您认为这个稿件侵犯了原作者的权益，请登录哔哩哔哩相簿网页端打开这个稿件，在页面中找到举报入口，选择“侵犯版权”选项并提交必要的材料进行举报"));
        list.add(new PaintingReportItem("色情/血腥/暴力等违规信息", 2, ""));
        list.add(new PaintingReportItem("不宜公开讨论的政治内容", 3, ""));
        list.add(new PaintingReportItem("广告等垃圾信息", 4, ""));
        list.add(new PaintingReportItem("人身攻击", 5, ""));
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as bytes 1 or 0. The Parcel constructor treats any non-zero byte as
        // true and reads the five fields in this same order.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.reportId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeByte(this.needEvidence ? (byte) 1 : (byte) 0);
    }

    protected PaintingReportItem(Parcel in) {
        this.selected = in.readByte() != 0;
        this.reportId = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.needEvidence = in.readByte() != 0;
    }

    public static final Parcelable.Creator<PaintingReportItem> CREATOR = new Parcelable.Creator<PaintingReportItem>() {
        @Override
        public PaintingReportItem createFromParcel(Parcel source) {
            return new PaintingReportItem(source);
        }

        @Override
        public PaintingReportItem[] newArray(int size) {
            return new PaintingReportItem[size];
        }
    };
}
