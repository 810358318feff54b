/*
 * Response shape with an items list and a total_count value, bound by fastjson through @JSONField.
 */
package com.bilibili.bplus.painting.api.entity;

import android.graphics.Paint;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PaintingListResponse {

	public List<Paint> items;
	@JSONField(name = "total_count")
	public int totalCount;

}
