/*
 * Holds one status tab: its status code, its badge count and icon URLs for day and night mode.
 */
package com.mall.domain.order.list.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderCenterListStatusBean {
  @JSONField(name = "status")
  public int status;
  @JSONField(name = "count")
  public long count;
  /**
   * The field is named text, but it reads the JSON key "title".
   */
  @JSONField(name = "title")
  public String text;
  @JSONField(name = "imageUrl")
  public String imageUrl;
  @JSONField(name = "nightImageUrl")
  public String nightImageUrl;
}
