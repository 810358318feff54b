/*
 * Shows one sub-tab's songs for a category in a RecyclerView, with pull-to-refresh, a sort popup
 * and a loading/error/empty state view. It acts as the view for a CategorySubPresenter that it
 * creates itself. The category and tab ids come from the fragment arguments and are saved, along
 * with the sort choice, in the instance state. onViewCreated attaches the presenter and starts the
 * first load; onDestroyView detaches it. Refresh, error retry and sort changes all call reload,
 * while scrolling near the end calls loadMore.
 */
package com.bilibili.music.app.ui.category.sub;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.AppResources;
import app.player.CategorySubRepository;
import app.player.ContextItem;
import app.player.ItemAdapter;
import app.player.RecommendStrings;
import app.player.SongDetailViewHolder;
import app.player.ThemeUtils;

import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.util.ArrayList;
import java.util.List;

public class CategorySubFragment extends PageRouter implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CategorySubContract.View {

    /**
     * Both ids stay -1 until set from the arguments or from restored state.
     */
    private int categoryId = -1;
    private int tabId = -1;
    /**
     * A value of 0 selects the "hot" sort label; any other value selects the "new" label.
     */
    private int sortBy = 0;


    private ItemAdapter<ContextItem<SongDetail>, SongDetailViewHolder> adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LoadingErrorEmptyView stateView;
    private TextView sortText;
    private TextView titleView;
    private View sortWindow;
    private SortPopupWindow sortPopup;
    private CategorySubContract.Presenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter is built here, before any views exist; setPresenter can replace it
        // afterwards.
        presenter = new CategorySubPresenter(this, new CategorySubRepository());
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getInt("CATE_ID");
            tabId = args.getInt("TAB_ID");
        }
        return inflater.inflate(AppResources.LayoutRes.music_fragment_category_sub, container, false);
    }

    /**
     * This runs after onViewCreated, so the first load has already used the argument ids. The
     * restored ids and sort only affect later reload and loadMore calls.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getInt("CATE_ID");
            tabId = savedInstanceState.getInt("TAB_ID");
            sortBy = savedInstanceState.getInt("SORT_BY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CATE_ID", categoryId);
        outState.putInt("TAB_ID", tabId);
        outState.putInt("SORT_BY", sortBy);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sortWindow = view.findViewById(AppResources.IdRes.cate_sort_win);
        titleView = (TextView) view.findViewById(AppResources.IdRes.category_sub_head_title);
        sortText = (TextView) view.findViewById(AppResources.IdRes.category_sub_head_sort);
        sortWindow.setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ItemAdapter<ContextItem<SongDetail>, SongDetailViewHolder>() {
            @Override
            public SongDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The view type is the item's layout resource
                return new SongDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
            }

            @Override
            protected boolean areItemsTheSame(List lv, List rv, int lp, int rp) {
                ContextItem<SongDetail> c = (ContextItem<SongDetail>) lv.get(lp);
                ContextItem<SongDetail> d = (ContextItem<SongDetail>) rv.get(rp);
                return c.data.id == d.data.id;
            }
        };
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(AppResources.IdRes.swipe_refresh);
        stateView = (LoadingErrorEmptyView) view.findViewById(AppResources.IdRes.lee);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(true);
        refreshLayout.setColorSchemeColors(ThemeUtils.getColor(getContext(), AppResources.Color.theme_color_secondary));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int Count = recyclerView.getChildCount();
                if (Count > 0) {
                    View v = recyclerView.getChildAt(Count - 1);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    int lastPosition = adapter.getItemCount() - 1;
                    int lastVisibleItemPosition = recyclerView.getChildAdapterPosition(v);
                    if (lastVisibleItemPosition >= lastPosition - 2) {
                        loadMore();
                    }
                }
            }
        });
        // The presenter is attached before the first load, so it passes on the results.
        presenter.attach();
        presenter.load(categoryId, tabId, sortBy);
        // The header title depends only on categoryId.
        titleView.setText(RecommendStrings.recommendHeadTextRes(categoryId));
    }

    @Override
    public void setPresenter(CategorySubContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Wraps each song with the cover layout id, which onCreateViewHolder uses as the layout to
     * inflate, and this fragment as context. Null songs, or a call before the adapter exists, are
     * ignored.
     */
    @Override
    public void showSongs(List<SongDetail> models) {
        if (adapter != null && models != null) {
            List<ContextItem<SongDetail>> items = new ArrayList<>(models.size());
            for (SongDetail model : models) {
                items.add(new ContextItem<>(model, SongDetailViewHolder.coverAudioResId, this));
            }
            adapter.setItems(items);
        }
    }

    @Override
    public void showLoading() {
        stateView.showEmpty("");
    }

    @Override
    public void showError() {
        // The error view's retry action runs reload with the current ids and sort.
        stateView.showError(null, this::reload);
    }

    @Override
    public void showEmpty() {
        stateView.showLoading(null);
    }

    @Override
    public void hideState() {
        stateView.hideAnimated();
    }

    @Override
    public void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    public void reload() {
        presenter.load(categoryId, tabId, sortBy);
    }

    public void loadMore() {
        presenter.loadMore(categoryId, tabId, sortBy);
    }

    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * The popup is created once, on the first click. Its listener stores the new sort, sets the
     * label if the header text exists, and reloads. The popup is shown anchored to the sort label
     * only if it is not already showing.
     */
    @Override
    public void onClick(View v) {
        if (sortWindow == v) {
            if (sortPopup == null) {
                sortPopup = new SortPopupWindow(getActivity());
                sortPopup.setListener(new SortListener() {
                    @Override
                    public void onSortChanged(int sortType) {
                        sortBy = sortType;
                        if (sortText != null) {
                            int stringRes = sortType == 0 ? AppResources.StringRes.music_cate_sub_head_sort_hot
                                    : AppResources.StringRes.music_cate_sub_head_sort_new;
                            sortText.setText(stringRes);
                        }
                        reload();
                    }
                });
            }
            if (!sortPopup.isShowing()) {
                sortPopup.showAt(sortText);
            }
        }
    }

    /**
     * Dismisses and drops the popup so a recreated view builds a new one anchored to its new
     * label. The presenter is then detached before the fragment's own teardown.
     */
    @Override
    public void onDestroyView() {
        if (sortPopup != null) {
            if (sortPopup.isShowing()) {
                sortPopup.dismiss();
            }
            sortPopup = null;
        }
        presenter.detach();
        super.onDestroyView();
    }
}
