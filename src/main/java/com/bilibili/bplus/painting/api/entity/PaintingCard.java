/*
 * A typed feed item wrapping a Painting. getType picks a view type from the item's category: draw,
 * cos or daily. A daily item with exactly one picture gets the special-daily type instead.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;

import app.player.TypedItem;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingCard implements TypedItem {

	public static final int TYPE_DRAW = 1;
	public static final int TYPE_COS = 2;
	public static final int TYPE_DAILY = 3;
	public static final int TYPE_SPECIAL_DAILY = 4;

	@JSONField(name = "fav_id")
	public long favId;
	public Painting content;

	@JSONField(name = "biz_type")
	public int bizType;

	public int utime;

	@Override
	public int getType() {
		// -1 marks a card with no content or no item.
		if (content == null || content.item == null) {
			return -1;
		}

		if (content.item.category.equals("draw")) {
			return TYPE_DRAW;
		} else if (content.item.category.equals("cos")) {
			return TYPE_COS;
		} else if (content.item.category.equals("daily")) {
			// E.g. daily with 3 pictures or no list gives TYPE_DAILY; daily with exactly 1 picture
			// gives TYPE_SPECIAL_DAILY.
			if (content.item.pictures == null || content.item.pictures.size() != 1) {
				return TYPE_DAILY;
			} else {
				return TYPE_SPECIAL_DAILY;
			}
		}

		// Any other category, such as comic, falls back to the daily type.
		return TYPE_DAILY;
	}
}
