/*
 * Groups a feed card's tags into three string lists, for item, marketing and recommend tags, and a
 * single typeAndLimitTagName string, each with a plain getter and setter.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class HomeFeedsListTagsBean {
  /**
   * Each list stays null, not empty, when its key is missing, so callers must null-check it before
   * iterating.
   */
  private List<String> itemTagNames;
  private List<String> marketingTagNames;
  private List<String> recommendTagNames;
  private String typeAndLimitTagName;

  public List<String> getItemTagNames() {
    return itemTagNames;
  }

  public void setItemTagNames(List<String> itemTagNames) {
    this.itemTagNames = itemTagNames;
  }

  public List<String> getMarketingTagNames() {
    return marketingTagNames;
  }

  public void setMarketingTagNames(List<String> marketingTagNames) {
    this.marketingTagNames = marketingTagNames;
  }

  public String getTypeAndLimitTagName() {
    return typeAndLimitTagName;
  }

  public void setTypeAndLimitTagName(String typeAndLimitTagName) {
    this.typeAndLimitTagName = typeAndLimitTagName;
  }

  public List<String> getRecommendTagNames() {
    return recommendTagNames;
  }

  public void setRecommendTagNames(List<String> recommendTagNames) {
    this.recommendTagNames = recommendTagNames;
  }
}
