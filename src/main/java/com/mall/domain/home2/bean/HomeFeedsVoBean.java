/*
 * Extends BaseModel with one field, vo, which is bound from the JSON key vo to a HomeFeedsBean.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class HomeFeedsVoBean extends BaseModel {
  @JSONField(name = "vo")
  public HomeFeedsBean vo;
}
