/*
 * Holds the feed section of the home payload: a list of feed cards from the key list, a feedType
 * number, and its own feedsABTest value, which is separate from the one on HomeDataBeanV2.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class HomeFeedsBean {
  /**
   * Null, not empty, when the list key is absent.
   */
  @JSONField(name = "list")
  private List<HomeFeedsListBean> list;
  @JSONField(name = "feedType")
  private int feedType;

  @JSONField(name = "feedsABTest")
  private int feedsABTest;

  public List<HomeFeedsListBean> getList() {
    return list;
  }

  public void setList(List<HomeFeedsListBean> list) {
    this.list = list;
  }

  public int getFeedType() {
    return feedType;
  }

  public void setFeedType(int feedType) {
    this.feedType = feedType;
  }

  public int getFeedsABTest() {
    return feedsABTest;
  }

  public void setFeedsABTest(int feedsABTest) {
    this.feedsABTest = feedsABTest;
  }
}
