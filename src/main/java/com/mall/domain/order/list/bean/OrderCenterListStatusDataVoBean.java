/*
 * Lists the status tabs and the icons shown at the top right. UpdateCountEvent also builds one by
 * hand to carry a single tab.
 */
package com.mall.domain.order.list.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class OrderCenterListStatusDataVoBean {
  @JSONField(name = "list")
  public List<OrderCenterListStatusBean> list;
  /**
   * The key "right_top_icons" is mapped to menuIconList.
   */
  @JSONField(name = "right_top_icons")
  public List<OrderTopIconBean> menuIconList;
}
