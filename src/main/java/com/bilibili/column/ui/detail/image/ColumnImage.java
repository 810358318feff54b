package com.bilibili.column.ui.detail.image;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A picture of an article as the page hands it to the viewer: the shown picture and the original's size and address. */
@Keep
public class ColumnImage {
    @JSONField(name = "src")
    public String mUrl;
    @JSONField(name = "width")
    public int mWidth;
    @JSONField(name = "height")
    public int mHeight;
    @JSONField(name = "originSrc")
    public String mOriginUrl;
    @JSONField(name = "originWidth")
    public int mOriginWidth;
    @JSONField(name = "originHeight")
    public int mOriginHeight;
    /** The original's size in bytes (0: unknown). */
    @JSONField(name = "originSize")
    public long mOriginSize;

    public ColumnImageParcelable convert2Parcelable() {
        ColumnImageParcelable parcelable = new ColumnImageParcelable();
        parcelable.src = mUrl;
        parcelable.width = mWidth;
        parcelable.height = mHeight;
        parcelable.rawUrl = mOriginUrl;
        parcelable.rawWidth = mOriginWidth;
        parcelable.rawHeight = mOriginHeight;
        parcelable.rawSize = mOriginSize;
        parcelable.originTextRef = mOriginUrl;
        return parcelable;
    }
}
