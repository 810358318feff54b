/*
 * Public type, id, image URL and jump URL fields for one floating element.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

@Keep
public class HomeFloatingBean {

  public int type;
  public int id;
  public String imageUrl;
  public String jumpUrl;

}
