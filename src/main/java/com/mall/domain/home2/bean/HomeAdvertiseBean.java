/*
 * Holds one home-page ad as numeric type, card and id values, a nested extra bean, creative
 * content and the adCb string, each read and written through plain accessors with no logic.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

@Keep
public class HomeAdvertiseBean {
  /**
   * No field has a JSON name annotation, so JSON keys must match these property names; an absent
   * int key leaves 0, and an absent object or string key leaves null.
   */
  private int creativeType;
  private HomeAdvertiseExtraBean extra;
  private int cardType;
  private HomeCreativeContentBean creativeContent;
  private int creativeId;
  private String adCb;

  public int getCreativeType() {
    return creativeType;
  }

  public void setCreativeType(int creativeType) {
    this.creativeType = creativeType;
  }

  public HomeAdvertiseExtraBean getExtra() {
    return extra;
  }

  public void setExtra(HomeAdvertiseExtraBean extra) {
    this.extra = extra;
  }

  public int getCardType() {
    return cardType;
  }

  public void setCardType(int cardType) {
    this.cardType = cardType;
  }

  public HomeCreativeContentBean getCreativeContent() {
    return creativeContent;
  }

  public void setCreativeContent(HomeCreativeContentBean creativeContent) {
    this.creativeContent = creativeContent;
  }

  public int getCreativeId() {
    return creativeId;
  }

  public void setCreativeId(int creativeId) {
    this.creativeId = creativeId;
  }

  public String getAdCb() {
    return adCb;
  }

  public void setAdCb(String adCb) {
    this.adCb = adCb;
  }


  /**
   * Prints every field; extra and creativeContent appear through their own toString or as null,
   * and only adCb is wrapped in quotes.
   */
  @Override
  public String toString() {
    return "HomeAdvertiseBean{" +
        "creativeType=" + creativeType +
        ", extra=" + extra +
        ", cardType=" + cardType +
        ", creativeContent=" + creativeContent +
        ", creativeId=" + creativeId +
        ", adCb='" + adCb + '\'' +
        '}';
  }
}
