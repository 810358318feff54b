/*
 * One search result tab. It keeps a pending keyword and, depending on the "search_type" argument,
 * asks SearchRepository for music, menus or users, showing the results in a paged RecyclerView
 * that ends in a loading footer. searchKeyword only records a keyword as not yet loaded;
 * reloadIfNeeded requests page 1, and scrolling near the end of the list requests the next page.
 * Results are handled on the main thread: a first page replaces the list (or shows an empty state
 * or recommended menus), and later pages are appended. Search, follow and unfollow requests are
 * all held in one CompositeSubscription that onDestroyView clears.
 */
package com.bilibili.music.app.ui.search.subpage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AppResources11.Color2;
import app.player.AppResources11.DrawableRes2;
import app.player.AppResources11.IdRes2;
import app.player.AppResources11.LayoutRes2;
import app.player.AppResources11.StringRes2;
import app.player.ContextItem;
import app.player.ItemViewHolder2;
import app.player.LoadingFooterViewHolder;
import app.player.Pair2;
import app.player.SongDetailViewHolder;
import app.player.TypedWrapper;

import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.statistic.DataStatistics;
import app.player.DensityUtils;
import app.player.ToastUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.member.FollowResult;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.search.SearchResult;
import com.bilibili.music.app.domain.search.SearchRepository;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.music.app.ui.search.SearchResultFragment;
import com.bilibili.music.app.ui.view.LoadingErrorEmptyView;
import com.bilibili.opd.app.bizcommon.context.PageRouter;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class SearchPageFragment extends PageRouter {

    /**
     * Read from the arguments in onViewCreated. In loadResults, 0 queries music, 1 queries menus,
     * and 2 or any other value queries users. Only 2 gets dividers and the plain empty state.
     */
    private int searchType;
    private RecyclerView recyclerView;
    private LoadingErrorEmptyView errorView, emptyStateView;
    private NestedScrollView emptyContainer;
    private LinearLayout recommendContainer;
    private SearchResultAdapter resultAdapter;

    /**
     * Updated by onUserVisibleChanged. searchKeyword only switches to the loading view while the
     * tab is not visible.
     */
    private boolean userVisible;
    /**
     * Set when a request starts and cleared on success, on error and in onDestroyView. While it is
     * set, scroll-triggered page loads are skipped.
     */
    private boolean loading = false;
    /**
     * The 1-based page to request. reloadIfNeeded sets it to 1, scrolling increments it, and a
     * failed next-page request decrements it again.
     */
    private int page = 0;
    /**
     * first is the keyword and second is whether it has been loaded yet. The starting value ("",
     * true) makes reloadIfNeeded do nothing until a real keyword arrives.
     */
    private Pair2<String, Boolean> currentKeyword = Pair2.of("", true);
    /**
     * The first-page result of the current keyword. Later pages only copy their page number into
     * it, so hasMore keeps comparing against this result's totalPage.
     */
    private SearchResult searchResult;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    private SearchRepository searchService = SearchRepository.getInstance();

    public static SearchPageFragment newInstance(int searchType) {
        Bundle args = new Bundle();
        SearchPageFragment fragment = new SearchPageFragment();
        args.putInt("search_type", searchType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isLazyLoadEnabled() {
        return false;
    }

    /**
     * Null, empty or whitespace-only keywords are ignored. Otherwise the keyword is stored as
     * unloaded and no request is made here; the load happens when reloadIfNeeded is called.
     */
    public void searchKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim()))
            return;
        // The views are null before onCreateView, so a keyword that arrives earlier is only
        // stored. For a hidden tab, the empty container is hidden and the loading state is shown,
        // ready for when the tab is selected.
        if (errorView != null && emptyContainer != null && !userVisible) {
            emptyContainer.setVisibility(View.GONE);
            errorView.showLoading(null);
        }
        currentKeyword = Pair2.of(keyword, false);
    }

    @Override
    protected void onUserVisibleChanged(boolean visible) {
        super.onUserVisibleChanged(visible);
        userVisible = visible;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        assert container != null;
        FrameLayout layout = new FrameLayout(container.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A 33dp bottom padding with clipping turned off lets the list draw into the padded area
        // while its last row can still scroll clear of it.
        layout.setPadding(0, 0, 0, DensityUtils.dpToPx(getContext(), 33f));
        layout.setClipToPadding(false);

        recyclerView = new RecyclerView(container.getContext());
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));

        // Holds emptyStateView and recommendContainer. It stays hidden until showRecommendMenus
        // fills it for an empty first page.
        emptyContainer = (NestedScrollView) inflater.inflate(LayoutRes2.music_search_empty_view, null);
        emptyStateView = emptyContainer.findViewById(IdRes2.empty_lee);
        emptyStateView.setBackgroundColor(ContextCompat.getColor(getContext(), Color2.daynight_color_background_card));
        emptyContainer.setVisibility(View.GONE);

        errorView = new LoadingErrorEmptyView(getContext());
        errorView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        errorView.setBackgroundColor(ContextCompat.getColor(getContext(), Color2.daynight_color_background_card));
        recommendContainer = emptyContainer.findViewById(IdRes2.fl_container);
        recommendContainer.removeAllViews();

        // In a FrameLayout, later children draw on top. This order puts errorView above the empty
        // container, and both above the list, so the loading or error state covers everything
        // while it is visible.
        layout.addView(recyclerView);
        layout.addView(emptyContainer);
        layout.addView(errorView);

        return layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments come from newInstance, which always sets "search_type".
        searchType = getArguments().getInt("search_type");

        // Only the user list (type 2) gets 0.5dp dividers inset 12dp on each side.
        if (searchType == 2) {
            DividerItemDecoration decoration = new DividerItemDecoration(getContext(), Color2.daynight_color_divider_line_for_white);
            decoration.setDividerHeight(DensityUtils.dpToPx(getContext(), 0.5f));
            decoration.setStartPadding(DensityUtils.dpToPx(getContext(), 12f));
            decoration.setEndPadding(DensityUtils.dpToPx(getContext(), 12f));
            recyclerView.addItemDecoration(decoration);
        }

        // The next page is fetched once the last attached row is within three positions of the end
        // of the adapter. Only one page request runs at a time, because loading must be false.
        recyclerView.addOnScrollListener(new ImageScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int count = recyclerView.getChildCount();
                if (count > 0 && hasMore() && !loading) {
                    View lastVisibleItem = recyclerView.getChildAt(count - 1);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // Example: 19 results plus the footer give getItemCount() 20, so the load
                    // starts when the last attached row reaches position 17. page is incremented
                    // before the request, and the error handler takes it back.
                    int last = recyclerView.getChildAdapterPosition(lastVisibleItem);
                    if (last >= adapter.getItemCount() - 3) {
                        page += 1;
                        loadResults(false);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                super.onScrollStateChanged(recyclerView, state);
                // Starting a drag hides the soft keyboard.
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideSoftInput();
                }
            }
        });

        resultAdapter = new SearchResultAdapter();
        recyclerView.setAdapter(resultAdapter);
    }

    @Override
    public void onDestroyView() {
        // clear() unsubscribes every pending request but leaves the CompositeSubscription usable.
        // Callbacks then cannot reach the destroyed views, and resetting loading lets a recreated
        // view load again.
        subscriptions.clear();
        loading = false;
        super.onDestroyView();
    }

    private void loadResults(boolean isReloading) {
        // Scroll loads are dropped while a request is running. A reload (isReloading true) passes
        // this guard, so a new keyword can be requested even then.
        if (loading && !isReloading) return;
        loading = true;
        Observable<? extends SearchResult> request;
        switch (searchType) {
            case 0:
                request = searchService.searchMusic(currentKeyword.first, page);
                break;
            case 1:
                request = searchService.searchMenu(currentKeyword.first, page);
                break;
            case 2:
            default:
                request = searchService.searchUser(currentKeyword.first, page);
                break;
        }
        // The search-start statistic is sent only from the music tab and only on a reload, that
        // is, once per keyword load and not for each extra page.
        if (isReloading && searchType == 0) {
            DataStatistics.getInstance().reportStartSearch(currentKeyword.first);
        }
        // Results are observed on the main thread because both handlers change views and adapter
        // data.
        Subscription subscription = request.observeOn(RxSchedulers.mainThreadScheduler())
                                           .subscribe(new Action1<SearchResult>() {
                                               public void call(SearchResult s) {
                                                   handleResult(s);
                                               }

                                               public void handleResult(SearchResult searchResult) {
                                                   notifyParentFragment();
                                                   // The page number in the response decides the
                                                   // branch, not the local page field. Page 1 replaces
                                                   // the list and any other page is appended.
                                                   if (searchResult.page == 1) {   // first page
                                                       SearchPageFragment.this.searchResult = searchResult;
                                                       // hasMore is page < totalPage. For example, page 1
                                                       // of 3 gives true and page 3 of 3 gives false, and
                                                       // this chooses the footer's value in addItems.
                                                       resultAdapter.setResults(searchResult.result, searchResult.recommendMenu, searchResult.page < searchResult.totalPage);
                                                       if (searchResult.result.size() > 0 && searchType == 0) {
                                                           DataStatistics.getInstance().reportHitSearch(currentKeyword.first);
                                                       }
                                                   } else {
                                                       // Only the page number is copied into the stored
                                                       // first-page result, so hasMore() advances while
                                                       // totalPage stays as page 1 reported it.
                                                       SearchPageFragment.this.searchResult.page = searchResult.page;
                                                       resultAdapter.appendResults(searchResult.result, searchResult.page < searchResult.totalPage);
                                                   }
                                                   loading = false;
                                               }
                                           }, new Action1<Throwable>() {
                                               public void call(Throwable t) {
                                                   handleError(t);
                                               }

                                               public void handleError(Throwable e) {
                                                   // A failed reload shows a retry view that calls
                                                   // loadResults(true) again with the same keyword and
                                                   // page. A failed next page rolls page back so the
                                                   // next scroll asks for the same page.
                                                   if (isReloading) {
                                                       if (errorView != null)  // 数据加载发生错误
                                                           errorView.showError(null, () -> loadResults(true));
                                                   } else {
                                                       // 翻页时出问题
                                                       page -= 1;
                                                   }
                                                   loading = false;
                                               }
                                           });
        // Tracking the subscription lets onDestroyView cancel it.
        subscriptions.add(subscription);
    }

    /**
     * 是否有更多
     */
    private boolean hasMore() {
        // Returns false until a first-page result has arrived.
        return searchResult != null && searchResult.page < searchResult.totalPage;
    }

    /**
     * 通知父Fragment进行正确的状态显示
     */
    private void notifyParentFragment() {
        Fragment parent = this.getParentFragment();
        // Runs on every successful result, before the list changes; failures do not notify the
        // parent.
        if (parent != null && parent instanceof SearchResultFragment)
            ((SearchResultFragment) parent).onReset();
    }

    /**
     * page is reset to 1 and the keyword is marked loaded before the request. Selecting the tab
     * again does not reload it, even after a failure; after a failure only the error view's retry
     * loads it again.
     */
    public void reloadIfNeeded() {
        // 关键词尚未加载过时才加载
        if (!TextUtils.isEmpty(currentKeyword.first) && !currentKeyword.second) {
            page = 1;
            currentKeyword = Pair2.of(currentKeyword.first, true);
            loadResults(true);
        }
    }

    public void toggleFollow(final SearchResult.UserItem user) {
        // The follow state is captured before any request, so the toast picks follow or unfollow
        // wording even after the user object has changed.
        final boolean followed = user.hasFollowed();
        // A user who is not logged in is sent to login. A logged-in user tapping their own entry
        // gets no action.
        if (MusicContext.ensureTracker().createRouter().getAccountService().isLogin()) {
            if (MusicContext.ensureTracker().createRouter().getAccountService().getMid() == user.id)
                return;
            // Following happens at once, while unfollowing first asks for confirmation in a
            // dialog.
            if (!followed) {
                final Subscription subscription = searchService.follow(user.id)
                                                               .observeOn(RxSchedulers.mainThreadScheduler())
                                                               .subscribe(new Action1<FollowResult>() {
                                                                   @Override
                                                                   public void call(FollowResult followResult) {
                                                                       handleResult(followResult);
                                                                   }

                                                                   public void handleResult(FollowResult r) {
                                                                       if (r.isSuccess()) {
                                                                           // The local user is updated only on success. The
                                                                           // toast is shown either way, and the whole list is
                                                                           // redrawn to reflect the new state.
                                                                           user.followUser();
                                                                       }
                                                                       // Besides success, the server's upper-limit flag is
                                                                       // passed on, and showFollowToast gives it
                                                                       // precedence.
                                                                       showFollowToast(r.isSuccess(), r.isUpperLimit(), followed);
                                                                       resultAdapter.notifyDataSetChanged();
                                                                   }
                                                               }, new Action1<Throwable>() {
                                                                   @Override
                                                                   public void call(Throwable throwable) {
                                                                       handleError(throwable);
                                                                   }

                                                                   public void handleError(Throwable e) {
                                                                       // A request error is reported as a plain failure
                                                                       // with no upper-limit flag.
                                                                       showFollowToast(false, false, followed);
                                                                   }
                                                               });
                subscriptions.add(subscription);
            } else {
                new AlertDialog.Builder(getContext()).setTitle(StringRes2.music_unfollow)
                                         .setMessage(StringRes2.music_unfollow_confirm)
                                         .setPositiveButton(StringRes2.music_yes, new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 Subscription subscription1 = searchService.unfollow(user.id)
                                                                                           .observeOn(RxSchedulers.mainThreadScheduler())
                                                                                           .subscribe(new Action1<FollowResult>() {
                                                                                               @Override
                                                                                               public void call(FollowResult followResult) {
                                                                                                   handleResult(followResult);
                                                                                               }

                                                                                               public void handleResult(FollowResult r) {
                                                                                                   if (r.isSuccess())
                                                                                                       user.unfollowUser();
                                                                                                   showFollowToast(r.isSuccess(), r.isUpperLimit(), followed);
                                                                                                   resultAdapter.notifyDataSetChanged();
                                                                                               }
                                                                                           }, new Action1<Throwable>() {
                                                                                               @Override
                                                                                               public void call(Throwable throwable) {
                                                                                                   handleError(throwable);
                                                                                               }

                                                                                               public void handleError(Throwable e) {
                                                                                                   showFollowToast(false, false, followed);
                                                                                               }
                                                                                           });
                                                 // Added to subscriptions so onDestroyView also
                                                 // cancels an unfollow request still pending.
                                                 subscriptions.add(subscription1);
                                                 dialog.dismiss();
                                             }
                                         })
                                         .setNegativeButton(StringRes2.music_no, new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialog, int which) {
                                                 dialog.dismiss();
                                             }
                                         }).create().show();
            }
        } else {
            MusicContext.ensureTracker().createRouter().getAccountService().startLogin(getContext(), null, -1);
        }
    }

    /**
     * The upper-limit message wins whatever the outcome. Otherwise followed picks the wording:
     * followed=true with success shows the unfollowed message, and followed=false with failure
     * shows the follow-failed message.
     */
    public void showFollowToast(boolean success, boolean isUpperLimit, boolean followed) {
        if (isUpperLimit) {
            ToastUtils.showShort(getContext(), StringRes2.music_followed_limited);
        } else {
            if (success) {
                ToastUtils.showShort(getContext(), followed ? StringRes2.music_unfollowed : StringRes2.music_follow_success);
            } else {
                ToastUtils.showShort(getContext(), followed ? StringRes2.music_unfollow_fail : StringRes2.music_follow_fail);
            }
        }
    }

    /**
     * Called for an empty first page. The user tab, and any tab with null or no recommendations,
     * shows the plain empty state in errorView. Otherwise a title and one menu row per
     * recommendation go into the scrollable empty container, which replaces errorView.
     */
    private void showRecommendMenus(List<MenuListPage.Menu> menus) {
        switch (searchType) {
            case 2:
                emptyContainer.setVisibility(View.GONE);
                errorView.showCustom(DrawableRes2.music_search_empty, getContext().getString(StringRes2.music_search_empty), null, null);
                break;
            default:
                if (menus == null || menus.size() <= 0) {
                    emptyContainer.setVisibility(View.GONE);
                    errorView.showCustom(DrawableRes2.music_search_empty, getContext().getString(StringRes2.music_search_empty), null, null);
                } else {
                    // Clearing first keeps recommendations from an earlier empty search from
                    // piling up.
                    recommendContainer.removeAllViews();
                    int pading = DensityUtils.dpToPx(getContext(), 12f);

                    TextView view = new TextView(getContext());
                    view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    view.setText(getString(StringRes2.music_search_empty_rec_title));
                    view.setTextColor(getResources().getColor(Color2.daynight_color_text_body_primary));
                    view.setGravity(Gravity.CENTER_VERTICAL);
                    view.setPadding(pading, pading, 0, pading);

                    recommendContainer.addView(view);
                    for (MenuListPage.Menu menu : menus) {
                        View item = LayoutInflater.from(getContext())
                                                  .inflate(SearchMenuHolder.layoutRes, null);
                        SearchMenuHolder holder = new SearchMenuHolder(item);
                        // Each Menu is converted into a SearchResult.MenuItem so it can be bound
                        // by the same SearchMenuHolder used for menu search results.
                        SearchResult.MenuItem entity = new SearchResult.MenuItem();
                        entity.id = menu.getMenuId();
                        entity.title = menu.getTitle();
                        entity.cover = menu.getCoverUrl();
                        entity.musicCount = menu.getSongNum();
                        entity.playCount = menu.getPlayNum();
                        entity.favorCount = menu.getCollectNum();
                        entity.menuType = menu.getType();
                        entity.menuAttr = menu.getMenuAttr();
                        // These rows are added straight into a LinearLayout, not through the
                        // RecyclerView adapter, so the holder is only used to bind this one view.
                        holder.bind(new ContextItem<>(entity, SearchMenuHolder.layoutRes, this));
                        recommendContainer.addView(item);
                    }

                    recommendContainer.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                    emptyContainer.setVisibility(View.VISIBLE);
                    emptyStateView.showCustom(DrawableRes2.music_search_empty, getContext().getString(StringRes2.music_search_empty), null, null);
                    // Posting waits until the new rows are laid out, then scrolls by minus the
                    // current offset, which puts the container back at its top.
                    emptyContainer.post(() -> emptyContainer.scrollBy(0, -emptyContainer.getScrollY()));    // 重置位置
                }
                break;
        }
    }

    /**
     * Every entry is a TypedWrapper whose view type is a layout resource id, and
     * onCreateViewHolder inflates that id directly. addItems ends every non-empty batch with one
     * loading footer.
     */
    private class SearchResultAdapter extends RecyclerView.Adapter {

        private final List<TypedWrapper> items = new ArrayList<>();

        public SearchResultAdapter() {
        }

        /**
         * Replaces all items with a new first page. An empty page hands over to
         * showRecommendMenus; otherwise the empty container and errorView are hidden.
         */
        public void setResults(List<Object> entities, List<MenuListPage.Menu> menus, boolean hasMore) {
            items.clear();
            if (entities.isEmpty()) {
                notifyDataSetChanged();
                SearchPageFragment.this.showRecommendMenus(menus);
            } else {
                SearchPageFragment.this.emptyContainer.setVisibility(View.GONE);
                SearchPageFragment.this.errorView.hideAnimated();
            }

            addItems(entities, hasMore);
        }

        /**
         * The layout is chosen from the first entity's type and used for the whole batch. Music
         * items are converted to SongDetail before wrapping. Every path appends a footer wrapper
         * holding 0 when more pages remain and 1 otherwise.
         */
        private void addItems(List<Object> entities, boolean hasMore) {
            if (entities.isEmpty()) {
                items.add(new TypedWrapper(hasMore ? 0 : 1, LoadingFooterViewHolder.loadingLayoutResId));
            } else {
                int layoutRes;
                Object o = entities.get(0);
                if (o instanceof SearchResult.MusicItem) {
                    layoutRes = SongDetailViewHolder.coverAudioResId;
                } else if (o instanceof SearchResult.MenuItem) {
                    layoutRes = SearchMenuHolder.layoutRes;
                } else {
                    layoutRes = SearchUserHolder.layoutRes;
                }
                // The batch is assumed to hold one entity type, since every element gets the
                // layout chosen from element 0.
                for (Object object : entities) {
                    if (object instanceof SearchResult.MusicItem) {
                        SongDetail songDetail = ((SearchResult.MusicItem) object).toSongDetial();
                        items.add(new ContextItem<>(songDetail, layoutRes, SearchPageFragment.this));
                    } else {
                        items.add(new ContextItem<>(object, layoutRes, SearchPageFragment.this));
                    }
                }
                items.add(new TypedWrapper(hasMore ? 0 : 1, LoadingFooterViewHolder.loadingLayoutResId));
                notifyDataSetChanged();
            }
        }

        /**
         * Removes the old footer first, so exactly one footer stays at the end. For example, [19
         * results, footer] plus 20 more gives [39 results, footer].
         */
        public void appendResults(List<Object> entities, boolean hasMore) {
            if (!items.isEmpty() && items.get(items.size() - 1).getViewType() == LoadingFooterViewHolder.loadingLayoutResId) {
                items.remove(items.size() - 1);
            }
            addItems(entities, hasMore);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder2) holder, position);
        }

        /**
         * viewType is the layout id inflated here, and the same id picks the holder class.
         */
        public ItemViewHolder2 createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            ItemViewHolder2 holder = null;
            if (viewType == LoadingFooterViewHolder.loadingLayoutResId) {
                holder = new LoadingFooterViewHolder(view);
            } else if (viewType == SongDetailViewHolder.coverAudioResId) {
                holder = new SongDetailViewHolder(view);
                ((SongDetailViewHolder) holder).setClickListener((item, screenView) -> {
                    DataStatistics.getInstance().reportEvent("home_click_search_result");
                    return false;
                });
            } else if (viewType == SearchMenuHolder.layoutRes) {
                holder = new SearchMenuHolder(view);
            } else if (viewType == SearchUserHolder.layoutRes) {
                holder = new SearchUserHolder(view);
            }
            return holder;
        }

        public void bindHolder(ItemViewHolder2 holder, int position) {
            TypedWrapper item = items.get(position);
            holder.bindItem(item);
        }

        /**
         * The view type is the wrapper's layout resource id, so rows that share a layout share one
         * holder pool.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
