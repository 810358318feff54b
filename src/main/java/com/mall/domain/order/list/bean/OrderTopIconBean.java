/*
 * Holds one top-right menu icon: its badge count, its day and night image URLs and its target
 * address.
 */
package com.mall.domain.order.list.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OrderTopIconBean {
  @JSONField(name = "count")
  public long count;
  @JSONField(name = "imageUrl")
  public String imageUrl;
  @JSONField(name = "nightImageUrl")
  public String nightImageUrl;
  @JSONField(name = "na_url")
  public String naUrl;// 跳转地址
}
