/*
 * Feeds a paged grid of blind-box goods into the BaseFeedAdapter header, content and footer
 * scheme. updateFeeds is the single entry for results: type 0 replaces the list and type 1 appends
 * a page, and both record load failure and whether more pages exist before the footer is redrawn.
 * The base class reads content through getContentItemCount and bindItemViewHolder, and calls
 * loadMore, which asks the view model for the next page with the current keyword.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mall.base.context.MallContext;
import com.mall.ui.base.BaseViewHolder;
import com.mall.domain.blindbox.bean.BlindBoxFeedsGoodsBean;
import com.mall.domain.blindbox.bean.BlindBoxFeedsListBean;
import com.mall.ui.blindbox.event.BlindBoxViewModel;
import com.mall.ui.blindbox.view.BlindBoxFragment;

import java.util.ArrayList;
import java.util.List;

public class BlindBoxFeedAdapter extends BaseFeedAdapter {

  private BlindBoxFragment fragment;
  private BlindBoxViewModel viewModel;
  private LayoutInflater inflater;
  private List<BlindBoxFeedsGoodsBean> goods = new ArrayList<>();
  private String keyword;

  public BlindBoxFeedAdapter(BlindBoxFragment fragment, BlindBoxViewModel viewModel,
      String keyword) {
    this.fragment = fragment;
    this.viewModel = viewModel;
    this.keyword = keyword;
    inflater = LayoutInflater.from(MallContext.getInstance().getApplication()
        .getApplicationContext());
  }

  /**
   * Any type other than 0 or 1 is ignored and leaves the list and footer untouched.
   */
  public void updateFeeds(int type, BlindBoxFeedsListBean feedsListBean) {
    if (type == 0) {
      replaceFeeds(feedsListBean);
    }
    if (type == 1) {
      appendFeeds(feedsListBean);
    }
  }

  /**
   * A null page counts as a failed load; an empty or null list means the end was reached, so
   * hasMore is cleared and only the footer is redrawn.
   */
  private void appendFeeds(BlindBoxFeedsListBean feedsListBean) {
    if (feedsListBean != null) {
      List<BlindBoxFeedsGoodsBean> list = feedsListBean.getList();
      setLoadFailed(false);
      if (list == null || list.size() == 0) {
        setHasMore(false);
        updateFooter();
      } else {
        setHasMore(true);
        if (goods == null) {
          goods = list;
          notifyDataSetChanged();
        } else {
          goods.addAll(goods.size(), feedsListBean.getList());
          // A single-item page triggers a full refresh instead of the ranged notification;
          // appending 5 items to 20 takes the notifyItemsAppended(5) path.
          if (list.size() == 1) {
            notifyDataSetChanged();
          } else {
            notifyItemsAppended(list.size());
          }
        }
      }
    } else {
      setLoadFailed(true);
      updateFooter();
    }
  }

  /**
   * Unlike append, an empty page and a failed load both clear the current goods, so rows from the
   * previous keyword do not stay on screen.
   */
  private void replaceFeeds(BlindBoxFeedsListBean feedsListBean) {
    if (feedsListBean != null) {
      List<BlindBoxFeedsGoodsBean> list = feedsListBean.getList();
      setLoadFailed(false);
      if (list == null || list.size() == 0) {
        goods.clear();
        notifyDataSetChanged();
        setHasMore(false);
        updateFooter();
      } else {
        setHasMore(true);
        if (goods == null) {
          goods = list;
          notifyDataSetChanged();
        } else {
          goods.clear();
          goods.addAll(list);
          notifyDataSetChanged();
        }
      }
    } else {
      goods.clear();
      notifyDataSetChanged();
      setLoadFailed(true);
      updateFooter();
    }
  }

  @Override
  public BaseViewHolder createItemViewHolder(ViewGroup parent, int i) {
    return new FeedItemHolder(fragment, inflater.inflate(MallR.layout.mall_blind_box_feed_good_item, parent, false));
  }

  @Override
  public int getContentItemCount() {
    return goods != null ? goods.size() : 0;
  }

  @Override
  public void bindItemViewHolder(BaseViewHolder holder, int position) {
    ((FeedItemHolder) holder).bind(goods.get(position), position);
  }

  /**
   * Paging reads the keyword field, so setKeyword must be called whenever the filter changes or
   * the next page is fetched for the old keyword.
   */
  @Override
  public void loadMore() {
    if (fragment != null) {
      viewModel.loadMoreFeeds(keyword);
    }
  }

  @Override
  public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
    applyFullSpan((BaseViewHolder) holder);
  }

  /**
   * Header and footer rows are made full-span so they cover the whole width of a
   * StaggeredGridLayoutManager instead of one column; params of other layout managers are left
   * alone.
   */
  public void applyFullSpan(@NonNull BaseViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    final int viewType = getItemViewType(holder.getLayoutPosition());
    if (isHeaderType(viewType) || isFooterType(viewType)) {
      final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
      if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
        StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
        p.setFullSpan(true);
      }
    }
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }
}
