/*
 * Holds one entry tile: an image, a title, a jump link and an alternative night image URL, each
 * mapped to the JSON key of the same name.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class HomeEntryListBean {

  @JSONField(name = "imgUrl")
  public String imgUrl;
  @JSONField(name = "title")
  public String title;
  @JSONField(name = "jumpUrl")
  public String jumpUrl;

  @JSONField(name = "nightImgUrl")
  public String nightImgUrl;
}
