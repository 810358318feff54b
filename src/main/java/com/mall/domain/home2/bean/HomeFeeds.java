/*
 * Holds one page of feed items: page counters, navigation flags, page numbers and the items
 * themselves under the key list. Every value is bound straight from JSON; nothing is computed or
 * cross-checked here, so hasNextPage and pageNum against pages are kept exactly as sent.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.shop.FeedsItem;

import java.util.List;

@Keep
public class HomeFeeds {

  @JSONField(name = "pageNum")
  public int pageNum;
  @JSONField(name = "pageSize")
  public int pageSize;
  @JSONField(name = "size")
  public int size;
  @JSONField(name = "startRow")
  public int startRow;
  @JSONField(name = "endRow")
  public int endRow;
  @JSONField(name = "total")
  public int total;
  @JSONField(name = "pages")
  public int pages;
  /**
   * The JSON key list fills articleList; it stays null, not empty, when the key is missing.
   */
  @JSONField(name = "list")
  public List<FeedsItem> articleList;

  @JSONField(name = "prePage")
  public int prePage;
  @JSONField(name = "nextPage")
  public int nextPage;
  @JSONField(name = "isFirstPage")
  public boolean isFirstPage;
  @JSONField(name = "isLastPage")
  public boolean isLastPage;
  @JSONField(name = "hasPreviousPage")
  public boolean hasPreviousPage;
  @JSONField(name = "hasNextPage")
  public boolean hasNextPage;
  @JSONField(name = "navigatePages")
  public int navigatePages;
  /**
   * The key is spelled navigatepageNums with a lower-case p, unlike navigateFirstPage, and the
   * annotation must keep that spelling for the value to bind.
   */
  @JSONField(name = "navigatepageNums")
  public List<Integer> navigatepageNums;
  @JSONField(name = "navigateFirstPage")
  public int navigateFirstPage;
  @JSONField(name = "navigateLastPage")
  public int navigateLastPage;
  @JSONField(name = "firstPage")
  public int firstPage;
  @JSONField(name = "lastPage")
  public int lastPage;
  @JSONField(name = "count")
  public int count;
}
