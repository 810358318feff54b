/*
 * Extends BaseModel with a single public vo field that carries the whole HomeDataBeanV2 home
 * payload.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class HomeBaseBean extends BaseModel {
  public HomeDataBeanV2 vo;
}
