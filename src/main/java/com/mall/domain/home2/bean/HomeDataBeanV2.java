/*
 * Holds the top-level home page payload: tab, block, banner, entry, feed, search, notice, splash,
 * guide and floating sections, plus a version flag and a feeds test value. Each is a plain field
 * with a getter and setter and no logic. The annotated fields take a JSON key that either differs
 * from the Java name or pins it.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class HomeDataBeanV2 {
  /**
   * Stays 0 when the key is missing; nothing here supplies a fallback.
   */
  private int tabColumnNums;
  private List<HomeFeedTabBean> feedTabs;
  private List<HomeBlockBean> blocks;
  /**
   * Read from the JSON key tabs, not categories, so renaming this field leaves parsing unchanged.
   */
  @JSONField(name = "tabs")
  private List<HomeCategoryBean> categories;
  @JSONField(name = "banners")
  private List<HomeBannerItemBean> banners;
  private List<HomeEntryListBean> entryList;
  private HomeFeedsBean feeds;
  private HomeSearchUrlBean searchUrl;
  /**
   * A single notice object; noticeList further down is filled from its own key, and nothing here
   * keeps the two in step.
   */
  private HomeNoticeBean notice;
  /**
   * Kept as the raw string from the JSON; no parsing or unit is applied here.
   */
  private String timestamp;

  /**
   * Splash data comes from the JSON key videoVO.
   */
  @JSONField(name = "videoVO")
  private HomeSplashBean homeSplashData;

  public HomeSplashBean getHomeSplashData() {
    return homeSplashData;
  }

  public void setHomeSplashData(HomeSplashBean homeSplashData) {
    this.homeSplashData = homeSplashData;
  }

  /**
   * The annotation fixes the key as isVersionV2; under bean naming, the isVersionV2() and
   * setVersionV2 accessors would form the property versionV2 instead.
   */
  @JSONField(name = "isVersionV2")
  private boolean isVersionV2;

  /**
   * Guide entries come from the JSON key marketingList.
   */
  @JSONField(name = "marketingList")
  private List<HomeGuideBean> homeGuideList;

  @JSONField(name = "floating")
  private HomeFloatingBean floating;

  @JSONField(name = "noticeList")
  private List<HomeNoticeBean> noticeList;

  /**
   * Separate from HomeFeedsBean.feedsABTest; each is parsed as sent, and neither is copied into
   * the other here.
   */
  @JSONField(name = "feedsABTest")
  private int feedsABTest;

  public int getTabColumnNums() {
    return tabColumnNums;
  }

  public void setTabColumnNums(int tabColumnNums) {
    this.tabColumnNums = tabColumnNums;
  }

  public List<HomeFeedTabBean> getFeedTabs() {
    return feedTabs;
  }

  public void setFeedTabs(List<HomeFeedTabBean> feedTabs) {
    this.feedTabs = feedTabs;
  }

  public List<HomeBlockBean> getBlocks() {
    return blocks;
  }

  public void setBlocks(List<HomeBlockBean> blocks) {
    this.blocks = blocks;
  }

  public List<HomeCategoryBean> getCategories() {
    return categories;
  }

  public void setCategories(List<HomeCategoryBean> categories) {
    this.categories = categories;
  }

  public List<HomeBannerItemBean> getBanners() {
    return banners;
  }

  public void setBanners(List<HomeBannerItemBean> banners) {
    this.banners = banners;
  }

  public List<HomeEntryListBean> getEntryList() {
    return entryList;
  }

  public void setEntryList(List<HomeEntryListBean> entryList) {
    this.entryList = entryList;
  }

  public HomeFeedsBean getFeeds() {
    return feeds;
  }

  public void setFeeds(HomeFeedsBean feeds) {
    this.feeds = feeds;
  }

  public HomeSearchUrlBean getSearchUrl() {
    return searchUrl;
  }

  public void setSearchUrl(HomeSearchUrlBean searchUrl) {
    this.searchUrl = searchUrl;
  }

  public HomeNoticeBean getNotice() {
    return notice;
  }

  public void setNotice(HomeNoticeBean notice) {
    this.notice = notice;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public boolean isVersionV2() {
    return isVersionV2;
  }

  public void setVersionV2(boolean versionV2) {
    isVersionV2 = versionV2;
  }

  public List<HomeGuideBean> getHomeGuideList() {
    return homeGuideList;
  }

  public void setHomeGuideList(List<HomeGuideBean> homeGuideList) {
    this.homeGuideList = homeGuideList;
  }

  public HomeFloatingBean getFloating() {
    return floating;
  }

  public void setFloating(HomeFloatingBean floating) {
    this.floating = floating;
  }

  public List<HomeNoticeBean> getNoticeList() {
    return noticeList;
  }

  public void setNoticeList(List<HomeNoticeBean> noticeList) {
    this.noticeList = noticeList;
  }

  public int getFeedsABTest() {
    return feedsABTest;
  }

  public void setFeedsABTest(int feedsABTest) {
    this.feedsABTest = feedsABTest;
  }
}
