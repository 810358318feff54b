/*
 * Describes one image of a work. Source URL, pixel width and height and file size come from JSON.
 * Screen position, view size and a thumbnail URI carry no JSON mapping. All nine fields, including
 * those four, are parceled in one fixed order.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import app.player.ImageUrls;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingPicture implements Parcelable {

	public static final Creator<PaintingPicture> CREATOR = new Creator<PaintingPicture>() {

		@Override
		public PaintingPicture createFromParcel(Parcel source) {
			return new PaintingPicture(source);
		}

		@Override
		public PaintingPicture[] newArray(int size) {
			return new PaintingPicture[size];
		}
	};

	@JSONField(name = "img_src")
	public String src;
	@JSONField(name = "img_width")
	public int width;
	@JSONField(name = "img_height")
	public int height;
	@JSONField(name = "img_size")
	public float size;
	public int mScreenLocationX;
	public int mScreenLocationY;
	public int mViewWidth;
	public int mViewHeight;
	/**
	 * Starts as an empty string rather than null.
	 */
	public String mThumbUri = "";

	public void setThumbUri(String thumbUri) {
		mThumbUri = thumbUri;
	}

	public PaintingPicture() {
	}

	protected PaintingPicture(Parcel in) {
		src = in.readString();
		width = in.readInt();
		height = in.readInt();
		size = in.readFloat();
		mScreenLocationX = in.readInt();
		mScreenLocationY = in.readInt();
		mViewWidth = in.readInt();
		mViewHeight = in.readInt();
		mThumbUri = in.readString();
	}

	/**
	 * Returns an empty string for a null or empty src without calling ImageUrls. Otherwise it
	 * returns the URL that ImageUrls.getWebpUrl derives from src.
	 */
	public String getWebpSrc() {
		if (TextUtils.isEmpty(src)) {
			return "";
		}
		return ImageUrls.getWebpUrl(src);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(src);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeFloat(size);
		dest.writeInt(mScreenLocationX);
		dest.writeInt(mScreenLocationY);
		dest.writeInt(mViewWidth);
		dest.writeInt(mViewHeight);
		dest.writeString(mThumbUri);
	}
}
