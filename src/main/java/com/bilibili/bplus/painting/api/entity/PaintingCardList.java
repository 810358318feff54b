/*
 * A response wrapper that fastjson fills with PaintingCard feed items.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class PaintingCardList {

	public List<PaintingCard> list;

}
