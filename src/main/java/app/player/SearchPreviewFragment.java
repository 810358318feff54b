/*
 * Shows search history and a ranking list in a single-column list before a search runs, and passes
 * taps to the OnSearchClickListener. The data comes from a SearchHistoryPresenter built when the
 * view is created. The history request runs once per view creation and the rank request on every
 * resume, and the presenter answers through showSearchHistory and showSearchRank. Scrolling or
 * touching the list asks the SearchSuggestionPresenter to hide the keyboard.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.following.publish.adapter.SearchPreviewAdapter;
import com.bilibili.bplus.following.publish.model.SearchHistory;
import com.bilibili.bplus.following.publish.view.SearchSuggestionPresenter;
import com.bilibili.bplus.followingcard.net.entity.SearchRank;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.lib.ui.BaseFragment;

import java.util.List;

public class SearchPreviewFragment extends BaseFragment implements SearchHistoryContract.SearchHistoryView, TrackablePage {
  /**
   * Set only through newInstance and may be null, so each use is checked.
   */
  private SearchSuggestionPresenter poiView;
  private OnSearchClickListener searchClickListener;
  private SearchPreviewAdapter adapter;
  private SearchHistoryContract.SearchHistoryPresenterApi presenter;

  public static SearchPreviewFragment newInstance(SearchSuggestionPresenter poiView, OnSearchClickListener listener) {
    SearchPreviewFragment fragment = new SearchPreviewFragment();
    fragment.searchClickListener = listener;
    fragment.poiView = poiView;
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(AppResources8.LayoutRes2.fragment_search_preview, container, false);
    initView(view);
    return view;
  }

  private void initView(View view) {
    // Created here rather than in onCreate, so loadHistory and loadRankData need the view to exist
    // first; onResume comes after onCreateView in the lifecycle.
    presenter = new SearchHistoryPresenter(this);
    RecyclerView recyclerView = (RecyclerView) view.findViewById(AppResources8.ViewIds.recycler);
    adapter = new SearchPreviewAdapter();
    adapter.setListener(searchClickListener);
    // A span count of 1 gives a single column.
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Any movement, whether dragging or settling, hides the keyboard.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
          if (poiView != null) {
            poiView.hideKeyboard();
          }
        }
      }
    });
    recyclerView.setOnTouchListener((v, event) -> {
      if (poiView != null) {
        poiView.hideKeyboard();
      }
      // Returning false leaves the touch unconsumed, so the list still scrolls.
      return false;
    });
    loadHistory();
  }

  /**
   * Requests history through presenter.onClearHistory, once per view creation.
   */
  private void loadHistory() {
    presenter.onClearHistory();
  }

  @Override
  public void onResume() {
    super.onResume();
    loadRankData();
  }

  public void loadRankData() {
    presenter.onSearchClicked();
  }

  @Override
  public void showSearchRank(@Nullable List<SearchRank> searchRanks) {
    // A null rank list is passed to the adapter unchanged.
    if (adapter != null)
      adapter.setRanks(searchRanks);
  }

  @Override
  public void showSearchHistory(List<SearchHistory> histories) {
    if (adapter != null)
      adapter.setHistories(histories);
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Reports visibility, the inverse of hidden, to ForegroundMonitor2.
    ForegroundMonitor2.getInstance().onVisibilityChanged(this, !hidden);
  }

  @Override
  public String getPageName() {
    return DynamicTraceReporter.buildDynamicKey("search-dt", "0.0.pv");
  }

  @Override
  public Bundle getPageParams() {
    // No extra parameters go with the page key.
    return null;
  }

  @Override
  public boolean isTrackable() {
    return PageTrackUtils.isTrackable(this);
  }

  public interface OnSearchClickListener {
    void onClick(String text);
  }
}
