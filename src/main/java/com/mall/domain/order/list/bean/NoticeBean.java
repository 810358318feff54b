/*
 * Holds an announcement that fastjson fills from the JSON keys id, title and jumpUrl; both order
 * list payloads embed it under "notice".
 */
package com.mall.domain.order.list.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class NoticeBean {
  @JSONField(name = "id")
  public long id;
  @JSONField(name = "title")
  public String title;
  @JSONField(name = "jumpUrl")
  public String jumpUrl;
}
