package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.helper.PictureUrls;

/**
 * One picture of a card: its source URL, size in pixels and file size (KB), from the card JSON.
 * Where the JSON gives no size, the layout sets a fake one that getImgWidth/Height answer.
 */
public class PictureItem implements Parcelable {

    @JSONField(name = "img_src")
    public String imgSrc;
    /** A picture on the device, handed to the publish page with its JSON list. */
    public String imgPath;
    @JSONField(name = "img_size")
    public float imgSize;
    @JSONField(name = "img_width")
    private int imgWidth;
    @JSONField(name = "img_height")
    private int imgHeight;

    @JSONField(deserialize = false, serialize = false)
    private int imgWidthFake;
    @JSONField(deserialize = false, serialize = false)
    private int imgHeightFake;
    /** Hidden pictures stay out of the image viewer. */
    @JSONField(deserialize = false, serialize = false)
    public boolean isHide;
    /** The sized URL that the layout built for the thumbnail. */
    @JSONField(deserialize = false, serialize = false)
    public String mThumbUri;
    /** Where the thumbnail shows on screen, for the image viewer's opening animation. */
    @JSONField(deserialize = false, serialize = false)
    public int mViewWidth;
    @JSONField(deserialize = false, serialize = false)
    public int mViewHeight;
    @JSONField(deserialize = false, serialize = false)
    public int mScreenLocationX;
    @JSONField(deserialize = false, serialize = false)
    public int mScreenLocationY;

    public PictureItem() {
    }

    public String webpSrc() {
        return PictureUrls.appendWebpSuffix(imgSrc);
    }

    public int getImgWidth() {
        return imgWidth > 0 ? imgWidth : imgWidthFake;
    }

    public int getImgHeight() {
        return imgHeight > 0 ? imgHeight : imgHeightFake;
    }

    @JSONField(serialize = false)
    public int getImgWidthReal() {
        return imgWidth;
    }

    @JSONField(serialize = false)
    public int getImgHeightReal() {
        return imgHeight;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    /** The upload answer gives the size as text; text that is no number leaves the size unknown. */
    public void setImgWidth(String imgWidth) {
        this.imgWidth = parse(imgWidth);
    }

    public void setImgHeight(String imgHeight) {
        this.imgHeight = parse(imgHeight);
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setImgWidthFake(int imgWidthFake) {
        this.imgWidthFake = imgWidthFake;
    }

    public void setImgHeightFake(int imgHeightFake) {
        this.imgHeightFake = imgHeightFake;
    }

    public void setThumbUri(String thumbUri) {
        mThumbUri = thumbUri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgSrc);
        dest.writeFloat(imgSize);
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
        dest.writeInt(imgWidthFake);
        dest.writeInt(imgHeightFake);
        dest.writeByte((byte) (isHide ? 1 : 0));
        dest.writeString(mThumbUri);
        dest.writeInt(mViewWidth);
        dest.writeInt(mViewHeight);
        dest.writeInt(mScreenLocationX);
        dest.writeInt(mScreenLocationY);
    }

    protected PictureItem(Parcel in) {
        imgSrc = in.readString();
        imgSize = in.readFloat();
        imgWidth = in.readInt();
        imgHeight = in.readInt();
        imgWidthFake = in.readInt();
        imgHeightFake = in.readInt();
        isHide = in.readByte() != 0;
        mThumbUri = in.readString();
        mViewWidth = in.readInt();
        mViewHeight = in.readInt();
        mScreenLocationX = in.readInt();
        mScreenLocationY = in.readInt();
    }

    public static final Creator<PictureItem> CREATOR = new Creator<PictureItem>() {
        @Override
        public PictureItem createFromParcel(Parcel in) {
            return new PictureItem(in);
        }

        @Override
        public PictureItem[] newArray(int size) {
            return new PictureItem[size];
        }
    };
}
