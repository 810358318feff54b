/*
 * Record type stored by the player database: it is Parcelable and converts to and from JSON in two
 * parts, the main data and an extra payload that may be null.
 */
package com.bilibili.playerdb.basic;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONException;

public interface IPlayerDBData extends Parcelable {
	String toJson() throws JSONException;

	void fromJson(String raw) throws JSONException;

	String toExtraJson() throws JSONException;

	void fromExtraJson(@Nullable String raw) throws JSONException;
}
