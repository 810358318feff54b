/*
 * Shows a paged list of seasons for one category tag, whose id comes from the fragment arguments,
 * in a RecyclerView backed by CategoryOldAdapter. loadData serves every request: loadFirstPage
 * resets to page 1 and clears the list, loadNextPage is started by scrolling and advances the
 * page, and both share the loading and isLastPage flags so only one request runs at a time. Each
 * response fills the adapter, sets the action bar title from the returned tag and reports the sort
 * in use. A popup in the options menu changes sortType and reloads from the first page; row clicks
 * open the season detail screen.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bangumi.data.common.api.BangumiApiPageResponse;
import com.bilibili.bangumi.data.common.api.BangumiApiService;
import app.player.ServiceLocator;
import com.bilibili.bangumi.data.page.category.BangumiCategoryOld;
import com.bilibili.bangumi.data.support.BangumiBriefPlus;
import com.bilibili.bangumi.data.support.BangumiTag;
import com.bilibili.lib.ui.BaseAppCompatActivity;
import com.bilibili.lib.ui.LoadingRecyclerFragment;
import com.bilibili.okretro.OkRetroGeneralCallback;

import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class CategoryOldFragment extends LoadingRecyclerFragment implements ItemAdapter2.ItemListener {

  /**
   * Sort codes sent as the last argument of getSeasonByTag; the popup maps each menu item to one
   * of them.
   */
  private static final int TYPE_COMMON = 0;
  private static final int TYPE_SUBSCRIBE = 1;
  private static final int TYPE_NEWEST = 2;
  private static final int TYPE_OLDEST = 3;

  private CategoryOldAdapter adapter;

  /**
   * 1-based number of the last requested page; it is rolled back when a next-page request fails,
   * so the same page is asked for again.
   */
  private int page = 1;

  private String categoryTagId;

  /**
   * Set once a response reaches the final page or comes back empty; it blocks further next-page
   * requests until a first-page load resets it.
   */
  private boolean isLastPage;

  /**
   * True while a request is in flight; loadData returns early while it is set.
   */
  private boolean loading;

  /**
   * Tag from the latest successful response; null until one arrives, and click reporting is
   * skipped while it is null.
   */
  private BangumiTag category;

  private PopupMenu sortMenu;

  private int sortType = TYPE_COMMON;

  private BangumiApiService apiService;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Made before the view exists so onViewCreated can attach it; registering this fragment as
    // listener routes holder creation to onViewHolderCreated.
    adapter = new CategoryOldAdapter();
    adapter.setListener(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.bangumi_menu_category_old, menu);
    MenuItem sortItem = menu.findItem(R.id.bangumi_sort_item);
    // When the inflated menu has no sort item, no sort popup is wired.
    if (sortItem != null) {
      View sortView = sortItem.getActionView();
      TextView sortText = (TextView) sortView.findViewById(R.id.bangumi_sort_txt);
      sortView.setOnClickListener(new SortClickListener(sortText));
    }
  }

  @Override
  public void onViewCreated(RecyclerView view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.daynight_color_view_background2));
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setRecycleChildrenOnDetach(true);
    view.setLayoutManager(layoutManager);
    view.setAdapter(adapter);

    view.addItemDecoration(new DividerItemDecoration() {
      @Override
      protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
        // Draws no divider for loading holders.
        return !(holder instanceof LoadingViewHolder) && super.shouldDrawItem(holder);
      }
    });
    view.addOnScrollListener(new LoadMoreScrollListener() {
      @Override
      protected void onLoadMore() {
        // Paging starts only when the adapter reports more than one item; with zero or one item
        // the scroll listener does nothing.
        if (adapter.getItemCount() > 1) {
          loadNextPage();
        }
      }
    });
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    Bundle args = getArguments();
    // A missing id defaults to the empty string, which skips loading and shows a toast instead.
    categoryTagId = args.getString("category_old_tag_id", "");
    if (!TextUtils.isEmpty(categoryTagId)) {
      loadFirstPage();
    } else {
      ToastHelper.showShort(getContext(), "invalid tag id!");
    }
  }

  @Override
  public void onViewHolderCreated(CallbackViewHolder viewHolder) {
    // Each row holder gets one click listener at creation, and the item is read from the view tag
    // at click time, so a recycled row acts on whatever item it currently shows.
    if (viewHolder instanceof CategoryOldAdapter.CategoryViewHolder) {
      CategoryOldAdapter.CategoryViewHolder holder = (CategoryOldAdapter.CategoryViewHolder) viewHolder;
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v.getTag() instanceof BangumiBriefPlus) {
            BangumiBriefPlus item = (BangumiBriefPlus) v.getTag();
            if (item != null) {
              v.getContext();
              // The category report below runs only once a response has supplied the tag.
              BangumiRouter.startDetailActivity(v.getContext(), item.seasonId,
                  3, PageKeys.INSTANCE.getBangumiIndex());
              if (category != null) {
                BangumiReporter.CategoryEvents.reportCategoryItemClick(item, category);
              }
            }
          }
        }
      });
    }
  }

  /**
   * A sort change discards loaded pages and starts again at page 1; if a request is already
   * running, loadData returns without reloading, though the new sortType is used by the next
   * request.
   */
  public void setSortType(int sortType) {
    this.sortType = sortType;
    loadFirstPage();
  }

  void loadFirstPage() {
    loadData(false);
  }

  void loadNextPage() {
    loadData(true);
  }

  void loadData(final boolean loadMore) {
    // Prevents overlapping requests and paging past the end; a first-page load is also refused
    // while any request is running.
    if (loading || (loadMore && isLastPage)) {
      return;
    }
    loading = true;
    // The next-page path advances the counter before the request and shows the adapter's own
    // loading row; the first-page path resets the end flag, clears the list and shows the
    // fragment-wide loading view.
    if (loadMore) {
      page++;
      adapter.showLoading();
    } else {
      isLastPage = false;
      adapter.clearItems();
      showLoading();
      page = 1;
    }
    // Asks for 30 seasons per page for this tag and sort code; after the first page, the third
    // next-page load asks for page 4.
    getApiService().getSeasonByTag(page, 30, categoryTagId, sortType).enqueue(new OkRetroGeneralCallback<BangumiApiPageResponse<BangumiCategoryOld>>() {
      @Override
      public void onSuccess(BangumiApiPageResponse<BangumiCategoryOld> data) {
        handleResponse(data);
      }

      @Override
      public void onError(Throwable t) {
        // A failed next page undoes the page increment and shows the adapter's error row; a failed
        // first page shows the fragment's error view instead.
        loading = false;
        hideLoading();
        if (loadMore) {
          page--;
          adapter.showError();
        } else {
          showError();
        }
      }

      public void handleResponse(BangumiApiPageResponse<BangumiCategoryOld> response) {
        loading = false;
        hideLoading();
        if (response != null && response.result != null) {
          BangumiCategoryOld category = response.result;
          // The end is reached when the current page is at least the reported page count or the
          // list is null or empty; for example with pages equal to 3, loading page 3 sets
          // isLastPage, so page 4 is never requested.
          if (page >= response.pages
              || response.result.list == null
              || response.result.list.isEmpty()) {
            isLastPage = true;
          }
          // loadMore decides append versus replace; an empty or null list changes nothing because
          // addItems ignores it.
          adapter.addItems(response.result.list, loadMore);
          if (isLastPage) {
            adapter.showNoMore();
          }
          // Refresh comes after the list and the no-more state are both set, so the rebuilt group
          // uses the new list.
          adapter.refresh();
          // Overwritten on every non-null result, even with a null tag, which then turns off click
          // reporting and skips the title and sort report.
          CategoryOldFragment.this.category = category.tag;
          if (CategoryOldFragment.this.category != null) {
            // The title is set only when the host is a BaseAppCompatActivity.
            if (getActivity() instanceof BaseAppCompatActivity) {
              ((BaseAppCompatActivity) getActivity()).getSupportActionBar()
                  .setTitle(CategoryOldFragment.this.category.name);
            }
            BangumiReporter.CategoryEvents.reportCategorySort(CategoryOldFragment.this.category, sortType);
          }
        }
      }

      @Override
      public boolean isCancel() {
        // Each cancellation check clears the loading flag; the return value of activityDie decides
        // whether the callback is cancelled.
        loading = false;
        return activityDie();
      }
    });
  }

  public BangumiApiService getApiService() {
    // Looked up on first use and reused for every later request.
    if (apiService == null) {
      apiService = ServiceLocator.getService(BangumiApiService.class);
    }
    return apiService;
  }

  private class SortClickListener implements View.OnClickListener {
    /**
     * Text view in the action bar that shows the chosen sort; it stays null when the action view
     * has no such child, and then only the sort changes.
     */
    private TextView sortLabel;

    public SortClickListener(TextView sortLabel) {
      this.sortLabel = sortLabel;
    }

    @Override
    public void onClick(View v) {
      // Built on the first click and reused afterwards, so its checked state carries over between
      // openings; the default item starts checked.
      if (sortMenu == null) {
        sortMenu = new PopupMenu(getContext(), v, Gravity.RIGHT);
        sortMenu.inflate(R.menu.bangumi_menu_category_old_pop);
        sortMenu.getMenu().findItem(R.id.bangumi_list_sort_default).setChecked(true);
        sortMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            int size = sortMenu.getMenu().size();
            // Unchecks every item before checking the chosen one, so exactly one stays checked.
            for (int i = 0; i < size; i++) {
              MenuItem menuItem = sortMenu.getMenu().getItem(i);
              menuItem.setChecked(false);
            }
            item.setChecked(true);
            // An unknown item id falls back to the default sort and label.
            int newSortType = TYPE_COMMON;
            CharSequence newText = getText(R.string.bangumi_list_sort_default);
            if (itemId == R.id.bangumi_list_sort_default) {
              newSortType = TYPE_COMMON;
              newText = getText(R.string.bangumi_list_sort_default);
            } else if (itemId == R.id.bangumi_list_sort_subscribe) {
              newSortType = TYPE_SUBSCRIBE;
              newText = getText(R.string.bangumi_list_sort_subscribe);
            } else if (itemId == R.id.bangumi_list_sort_newest) {
              newSortType = TYPE_NEWEST;
              newText = getText(R.string.bangumi_list_sort_newest);
            } else if (itemId == R.id.bangumi_list_sort_oldest) {
              newSortType = TYPE_OLDEST;
              newText = getText(R.string.bangumi_list_sort_oldest);
            }
            // Reloads from page 1 before the label text is updated.
            setSortType(newSortType);
            if (sortLabel != null) {
              sortLabel.setText(newText);
            }
            sortMenu.dismiss();
            return true;
          }
        });
      }
      sortMenu.show();
    }
  }
}
