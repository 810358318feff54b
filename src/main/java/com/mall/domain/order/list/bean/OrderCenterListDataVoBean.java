/*
 * Holds one page of order center cards together with the overall order count and an optional
 * announcement.
 */
package com.mall.domain.order.list.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class OrderCenterListDataVoBean {
  /**
   * This list holds only the current page. It may be shorter than total.
   */
  @JSONField(name = "list")
  public List<OrderCenterListBean> list;
  @JSONField(name = "total")
  public long total;//  订单列表包含的订单总数
  @JSONField(name = "notice")
  public NoticeBean notice;//  公告信息
}
