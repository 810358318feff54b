/*
 * Defines the loading contract for the player's clip sources: a first page with a selected index,
 * an optional previous page and a next page. Each public load method sets its own busy flag,
 * delegates to a protected fetch method and clears the flag in finally. Because of that, callers
 * can poll the isLoading methods to avoid duplicate requests, even when a fetch throws. Subclasses
 * keep hasPrev and hasMore up to date from their responses.
 */
package app.player;

import android.util.Pair;

import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ClipDataSource {
  protected boolean loadingPair = false;

  protected boolean loadingList = false;
  protected boolean loadingItems = false;

  /**
   * By default there is no previous page, and a next page is assumed until a fetch reports
   * otherwise.
   */
  protected boolean hasPrev = false;
  protected boolean hasMore = true;

  public final Pair<List<ClipVideoItem>, Integer> loadPageWithCount () throws Exception{
    loadingPair = true;
    try {
      return fetchPageWithCount();
    } finally {
      loadingPair = false;
    }
  }

  public boolean isLoadingPage(){
    return loadingPair;
  }

  /**
   * 加载上一页
   */
  public final List<ClipVideoItem> loadList() throws Exception {
    loadingList = true;
    try {
      return fetchList();
    } finally {
      loadingList = false;
    }
  }

  /**
   * The default previous page is an empty list, for sources that only page forward.
   */
  protected List<ClipVideoItem> fetchList() throws Exception {
    return new ArrayList<>();
  }

  public boolean isLoadingList(){
    return loadingList;
  }

  public boolean hasPrevPage() {
    return hasPrev;
  }

  /**
   * 加载下一页
   */
  public final List<ClipVideoItem> loadItems() throws Exception {
    loadingItems = true;
    try {
      return fetchItems();
    } finally {
      loadingItems = false;
    }
  }

  public boolean isLoadingItems(){
    return loadingItems;
  }

  /**
   * Returns true only when the subclass supports paging and the last known hasMore is set; a
   * subclass that returns false from supportsPaging always gets false here.
   */
  public boolean canLoadMore() {
    return supportsPaging() && hasMore;
  }

  public boolean supportsPaging(){
    return true;
  }

  protected abstract List<ClipVideoItem> fetchItems() throws Exception ;
  /**
   * Must return the items to show first, paired with the index of the selected item among them.
   */
  protected abstract Pair<List<ClipVideoItem>, Integer> fetchPageWithCount() throws Exception ;

}
