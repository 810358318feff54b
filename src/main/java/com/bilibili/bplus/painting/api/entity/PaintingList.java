/*
 * A page of Painting objects from fastjson, with total_count kept beside the items.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PaintingList {

	public List<Painting> items;
	@JSONField(name = "total_count")
	public int totalCount;

}
