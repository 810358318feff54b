/*
 * Wraps the order center list payload: the BaseModel envelope carries the page in "vo".
 */
package com.mall.domain.order.list.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class OrderCenterListDataBean extends BaseModel {
  @JSONField(name = "vo")
  public OrderCenterListDataVoBean vo;
}
