/*
 * Empty record type: both JSON forms serialize to null, parsing ignores its input, and parceling
 * writes and reads nothing. It lets database code that needs an IPlayerDBData type work with
 * records that carry no data.
 */
package com.bilibili.playerdb.basic;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONException;

public final class VoidPlayerDBData implements IPlayerDBData {

	@Override
	@Nullable
	public String toJson() throws JSONException {
		// Returns null rather than an empty string, so callers must accept a null JSON value.
		return null;
	}

	@Override
	public void fromJson(String raw) throws JSONException {

	}

	@Override
	@Nullable
	public String toExtraJson() throws JSONException {
		return null;
	}

	@Override
	public void fromExtraJson(@Nullable String raw) throws JSONException {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * Nothing is written to the parcel, so reading one back just builds a new empty instance.
	 */
	public static final Parcelable.Creator<VoidPlayerDBData> CREATOR = new Parcelable.Creator<VoidPlayerDBData>() {
		public VoidPlayerDBData createFromParcel(Parcel source) {
			return new VoidPlayerDBData(source);
		}

		public VoidPlayerDBData[] newArray(int size) {
			return new VoidPlayerDBData[size];
		}
	};

	public VoidPlayerDBData() {

	}

	protected VoidPlayerDBData(Parcel in) {
	}
}
