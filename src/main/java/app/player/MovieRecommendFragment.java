/*
 * Shows a movie home page in a six-column grid. A home request fills the adapter with sections,
 * then pages of user videos are added as the list nears its end. onViewCreated sets span sizes and
 * spacing by view type, attaches the scroll trigger and creates the adapter; onActivityCreated and
 * onRefresh call loadMovieHome, whose success resets paging and requests page 1. The loading and
 * noMoreData flags gate every page request. onViewHolderCreated wires click handlers by holder
 * type, each calling reportClick before logging and navigating.
 */
package app.player;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.bangumi.data.common.api.BangumiApiCallback;
import com.bilibili.bangumi.data.common.api.BangumiApiService;
import app.player.ServiceLocator;
import com.bilibili.bangumi.data.page.oldmovie.BangumiMovie;
import com.bilibili.bangumi.data.page.oldmovie.BangumiMovieHome;
import com.bilibili.bangumi.data.page.oldmovie.BangumiUgcVideo;
import com.bilibili.bangumi.data.page.oldmovie.BangumiVideo;
import com.bilibili.bangumi.data.page.oldmovie.OldMovieApi;
import com.bilibili.bangumi.ui.widget.FixedGridLayoutManager;
import com.bilibili.commons.Preconditions;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.LegacyRecyclerFragment;

import java.util.List;

import tv.danmaku.bili.category.CategoryMeta;

public class MovieRecommendFragment extends LegacyRecyclerFragment implements ItemAdapter2.ItemListener {

    /**
     * Assigned in onViewCreated before setAdapter. The span lookup and the item decoration both
     * dereference it, and they run once there are items to lay out.
     */
    private MovieHomeAdapter adapter;
    /**
     * Handed to the adapter, and given a fall id each time a fall item with a link is clicked.
     */
    private FallIdStore seenStore;

    /**
     * The last home response that loaded successfully; it is bound into the adapter on each home
     * load.
     */
    private BangumiMovieHome movieHome;

    /**
     * Read from the arguments in onCreate. The -1 default is rejected there, so a fragment created
     * without arguments fails before any request is made.
     */
    private int tid;
    private CategoryMeta meta;
    /**
     * The page of user videos most recently requested. onHomeLoaded sets it to 0, reloadPage sets
     * it to 1, appending adds one, and a failed append takes the one back off.
     */
    private int page;

    /**
     * True while a page request is in flight. The scroll listener and both load methods skip any
     * new request while it is set.
     */
    private boolean loading;
    /**
     * Set when a page comes back null or empty, and cleared only by onHomeLoaded.
     */
    private boolean noMoreData;

    /**
     * Builds the fragment with the arguments onCreate requires; a meta whose mTid is -1 would fail
     * the precondition there.
     */
    public static MovieRecommendFragment newInstance(CategoryMeta meta) {
        MovieRecommendFragment fragment = new MovieRecommendFragment();
        fragment.setArguments(buildArguments(meta));

        return fragment;
    }

    /**
     * Stores the tid separately from the parcelable meta so that onCreate can validate it with a
     * plain int default.
     */
    protected static Bundle buildArguments(CategoryMeta meta) {
        Bundle arguments = new Bundle();
        arguments.putInt("arg_tid", meta.mTid);
        arguments.putParcelable("arg_meta", meta);

        return arguments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The -1 default makes a missing "arg_tid" trip the precondition below.
        tid = getArguments().getInt("arg_tid", -1);
        meta = getArguments().getParcelable("arg_meta");
        Preconditions.checkArgument(tid != -1);

    }

    @Override
    public void onViewCreated(RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);

        // The grid has six spans. Type 9 items take 2 spans, so three fit in a row; types 11 and
        // 17 take 3, so two fit; every other type fills the whole row.
        GridLayoutManager manager = new FixedGridLayoutManager
                (getActivity(), 6);
        manager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)) {
                    case 9:
                        return 2;
                    case 11:
                    case 17:
                        return 3;
                    default:
                        return 6;
                }
            }
        });

        // density is the pixel size of 1dp, and spacing is item_spacing minus 2dp. For example,
        // with item_spacing 12px and density 2, spacing is 12 - 4 = 8px.
        final float density = BangumiHelper.dpToPx(getContext(), 1f);
        final int spacing = (int) (getResources().getDimensionPixelSize(ResourceIds2.Dimen.item_spacing) - 2 * density);

        // item spacing by view type
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The base call zeroes outRect, so top stays 0 for every type except 10.
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                int position = holder.getAdapterPosition();

                // Default inset for each item. The cases below override it per view type.
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.bottom = spacing;

                switch (holder.getItemViewType()) {

                    // Type 10 adds the 2dp back on both sides and gets a 2dp top inset.
                    case 10:
                        outRect.left = outRect.right = (int) (spacing + 2 * density);
                        outRect.top = (int) (2 * density);
                        break;
                    // Type 6 has no inset at all, and type 7 keeps only the bottom spacing.
                    case 6:
                        outRect.bottom = 0;
                        outRect.right = 0;
                        outRect.left = 0;
                        break;
                    case 7:
                        outRect.right = 0;
                        outRect.left = 0;
                        break;
                    case 8:
                    case 12:
                    case 14:
                    case 16:
                        outRect.left = outRect.right = (int) (spacing + 2 * density);
                        break;
                    case 13:
                        outRect.left = outRect.right = spacing;
                        break;
                    case 9:
                        // The column is taken from the position within the adapter's group, not
                        // from the adapter position, so column 0 is always the group's first item.
                        // With span size 2, spanCount is 3: group index 3 gives 3 % 3 = 0, the
                        // left edge with full left spacing; index 4 gives 1, a middle column with
                        // spacing/2 on each side.
                        int spanSize = manager.getSpanSizeLookup().getSpanSize(position);
                        int spanCount = 6 / spanSize;
                        int spanIndex = adapter.getPositionInGroup(position) % spanCount;
                        if (spanIndex == 0) {
                            outRect.left = spacing;
                            outRect.right = 0;
                        } else if (spanIndex == 6 / spanSize - 1) {
                            outRect.left = 0;
                            outRect.right = spacing;
                        } else {
                            outRect.left = spacing / 2;
                            outRect.right = spacing / 2;
                        }
                        break;
                    case 11:
                    case 17:
                        // Types 11 and 17 sit in two columns. An even group index is the left
                        // column. Its inner side is spacing/2 minus 1dp, using integer halving;
                        // for example, with spacing 8 and density 2 that is 4 - 2 = 2px.
                        int adSpanSize = manager.getSpanSizeLookup().getSpanSize(position);
                        int adSpanCount = 6 / adSpanSize;
                        int adSpanIndex = adapter.getPositionInGroup(position) % adSpanCount;
                        if (adSpanIndex == 0) {
                            outRect.left = spacing;
                            outRect.right = (int) (spacing / 2 - density);
                        } else {
                            outRect.left = (int) (spacing / 2 - density);
                            outRect.right = spacing;
                        }
                        break;
                }
            }
        });

        // Triggers the next page once the first visible adapter position plus twice the visible
        // child count reaches the item count. For example, with first position 20, 6 children and
        // 32 items, 20 + 6 + 6 = 32 >= 32, so a load starts.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null && !loading && !noMoreData) {
                    int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                    int count = adapter.getItemCount();
                    int visibleCount = recyclerView.getChildCount();
                    if (position + visibleCount + visibleCount >= count) {
                        loadNextPage();
                    }
                }
            }
        });

        // The adapter is created after the decoration and listener are attached; those read the
        // adapter field only when they run.
        seenStore = new FallIdStore(getContext());
        adapter = new MovieHomeAdapter(meta, seenStore);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the refresh indicator before the first home load; hideRefreshDelayed in the home
        // callbacks hides it again.
        hideError();
        showRefresh();
        loadMovieHome();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Loads only when the view exists. The page-view report below is sent on every refresh,
        // whether or not a load starts.
        if (getRecyclerView() != null) {
            hideError();
            loadMovieHome();
        }
        PageViewReporter.reportPageView(2, tid, 2);
    }

    @Override
    protected void setUserVisibleCompat(boolean isUserVisible) {
        super.setUserVisibleCompat(isUserVisible);
        // Banner scrolling is toggled only after the adapter has items.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.setBannerScrolling(isUserVisible);
        }
        // Runs on each visibility change and resets the show and click flags.
        scheduleShowReport(isUserVisible);
        if (isUserVisible) {
            PageViewReporter.reportPageView(2, tid, 1);

        }
    }

    /**
     * Requests page 1 and replaces the video list. If a page request is still in flight, nothing
     * is sent.
     */
    private void reloadPage() {
        if (!loading && !noMoreData) {
            loadPage(false);
        }
    }

    private void loadNextPage() {
        if (!loading && !noMoreData) {
            loadPage(true);
        }
    }

    /**
     * page is changed before the request goes out. On an append error it is moved back, so the
     * next scroll asks for the same page again. On a first-page error page stays at 1 and the
     * adapter shows nothing.
     */
    private void loadPage(final boolean append) {
        loading = true;
        if (append) {
            page++;
        } else {
            page = 1;
        }
        OldMovieApi.loadUgcVideos(tid, page, new com.bilibili.okretro.ApiCallback<List<BangumiUgcVideo>>() {
            @Override
            public boolean isCancel() {
                // Treats the request as cancelled once the fragment has no activity or the
                // activity is dying.
                return MovieRecommendFragment.this.getActivity() == null || activityDie();
            }

            @Override
            public void onError(Throwable t) {
                loading = false;
                if (append) {
                    page--;
                    adapter.showErrorAndRefresh();
                }
            }

            @Override
            public void onDataSuccess(List<BangumiUgcVideo> videoList) {
                loading = false;
                // A null or empty list marks the end. After that, neither load path issues another
                // request until the home sections are reloaded.
                noMoreData = videoList == null || videoList.isEmpty();
                if (adapter != null) {
                    if (noMoreData) {
                        adapter.showNoMore();
                    } else {
                        adapter.addUgcVideos(videoList, append);
                        adapter.refresh();
                    }
                }
            }
        });
    }

    /**
     * On success, onHomeLoaded resets paging, binds the home data and requests page 1. On error
     * only the refresh indicator is hidden, and the earlier content and paging state stay as they
     * were.
     */
    private void loadMovieHome() {
        getApiService().getMovieHome().enqueue(new BangumiApiCallback<BangumiMovieHome>() {
            @Override
            public void onSuccess(BangumiMovieHome o) {
                onHomeLoaded(o);
            }

            public void onHomeLoaded(BangumiMovieHome movieHome) {
                // page is reset here and then set to 1 by reloadPage. Clearing noMoreData allows
                // paging again after an earlier end.
                page = 0;
                noMoreData = false;
                MovieRecommendFragment.this.movieHome = movieHome;
                adapter.bindHome(MovieRecommendFragment.this.movieHome);
                adapter.refresh();
                hideRefreshDelayed();
                reloadPage();
            }

            @Override
            public void onError(Throwable t) {
                hideRefreshDelayed();
            }

            @Override
            public boolean isCancel() {
                return MovieRecommendFragment.this.activityDie();
            }
        });
    }

    @Override
    public void onViewHolderCreated(final CallbackViewHolder holder) {
        // Called when a holder is created, not each time it is bound. Listeners therefore read
        // item data from view tags set at bind time instead of capturing an item.
        if (holder instanceof MovieHomeAdapter.BannerHolder) {
            ((MovieHomeAdapter.BannerHolder) holder).setItemClickListener(new BannerAdapter.BannerItemClickListener<BangumiMovieHome.ADBanner>() {
                @Override
                public void onItemClicked(List<BannerAdapter.BannerItem2<BangumiMovieHome.ADBanner>> list, BannerAdapter.BannerItem2<BangumiMovieHome.ADBanner> launchBannerItem) {
                    // Any exception from reporting or routing is passed to ErrorReporter2 rather
                    // than thrown from the click.
                    try {
                        reportClick();
                        list.indexOf(launchBannerItem);
                        // Opens the banner link with from-code 53 and the cinema home page key.
                        BangumiRouter.openUriWithFrom(holder.itemView.getContext(), launchBannerItem.data.link, 53, PageKeys.INSTANCE.getCinemaHome());
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                    }

                }
            });
        }
        if (holder instanceof MovieHomeAdapter.CategoryHolder) {
            ((MovieHomeAdapter.CategoryHolder) holder).setOnCategoryClickListener(new MovieHomeAdapter.CategoryHolder.OnCategoryClickListener() {
                @Override
                public void onItemClick(CategoryMeta meta, int position) {
                    reportClick();
                    InfoEyesManager.reportDeprecatedStatic("movie_recommend_subarea", new String[]{"title", meta.mTypeName, "tid", String.valueOf(meta.mTid), "is_navi", String.valueOf(0)});
                    // The adapter position is sent as a 1-based "index" extra to the category tab
                    // action.
                    Router.getGlobal().withContext(getActivity()).withExtra("index", position + 1).open("action://pegasus/category/tab");
                }
            });
        }

        if (holder instanceof MovieViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both tags are set together by MovieViewHolder.bind, so a holder that was
                    // never bound with a movie ignores clicks. The position is logged 1-based.
                    if (v.getTag(ResourceIds2.Id.tag_movie) instanceof BangumiMovie && v.getTag(ResourceIds2.Id.tag_position) instanceof Integer) {
                        BangumiMovie movie = (BangumiMovie) v.getTag(ResourceIds2.Id.tag_movie);
                        int position = ((Integer) v.getTag(ResourceIds2.Id.tag_position));
                        if (movie != null && !TextUtils.isEmpty(movie.link)) {
                            reportClick();
                            InfoEyesManager.reportDeprecatedStatic("movie_recommend_trend", new String[]{"title", movie.title, "movie_id", String.valueOf(movie.movieId), "pos", String.valueOf(position + 1), "is_auto", String.valueOf(movie.isAuto)});
                            // Falls back to the raw link when appendJumpFrom returns null.
                            Uri toUri = BangumiRouter.appendJumpFrom(movie.link, 770);
                            BangumiRouter.openUri(v.getContext(), toUri == null ? movie.link : toUri.toString());
                        }
                    }
                }
            });
        }

        if (holder instanceof VideoViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // VideoViewHolder stores either a BangumiVideo or a BangumiUgcVideo under the
                    // same tag id, depending on which bind ran. Both checks run, but the stored
                    // tag can match at most one.
                    if (v.getTag(ResourceIds2.Id.tag_position) instanceof Integer && v.getTag(ResourceIds2.Id.tag_video) instanceof BangumiVideo) {
                        int position = (int) v.getTag(ResourceIds2.Id.tag_position);
                        BangumiVideo video = (BangumiVideo) v.getTag(ResourceIds2.Id.tag_video);
                        reportClick();
                        InfoEyesManager.reportDeprecatedStatic("movie_recommend_associates", new String[]{"title", video.title, "avid", String.valueOf(video.aid), "pos", String.valueOf(position + 1), "is_auto", String.valueOf(video.isAuto)});
                        BangumiRouter.openVideo(v.getContext(), video.aid);
                    }
                    if (v.getTag(ResourceIds2.Id.tag_position) instanceof Integer && v.getTag(ResourceIds2.Id.tag_video) instanceof BangumiUgcVideo) {
                        int position = (int) v.getTag(ResourceIds2.Id.tag_position);
                        BangumiUgcVideo video = (BangumiUgcVideo) v.getTag(ResourceIds2.Id.tag_video);
                        reportClick();
                        InfoEyesManager.reportDeprecatedStatic("movie_recommend_dynamic", new String[]{"title", video.title, "avid", String.valueOf(video.videoId()), "pos", String.valueOf(position + 1)});
                        BangumiRouter.openVideo(v.getContext(), video.videoId());
                    }
                }
            });
        }

        if (holder instanceof MovieHomeAdapter.FallHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof BangumiMovieHome.Fall) {
                        BangumiMovieHome.Fall fall = (BangumiMovieHome.Fall) v.getTag();
                        if (fall != null && !TextUtils.isEmpty(fall.link)) {
                            reportClick();
                            InfoEyesManager.reportDeprecatedStatic("movie_recommend_weekend", new String[]{"title", fall.title, "url", fall.link, "id", String.valueOf(fall.id), "is_new", String.valueOf(fall.isNew)});
                            // Records the id in seenStore, clears isNew in the model and hides the
                            // badge right away, without waiting for a rebind.
                            seenStore.addFallId(fall.id);
                            fall.isNew = 0;
                            ((MovieHomeAdapter.FallHolder) holder).badge.setVisibility(View.INVISIBLE);
                            BangumiRouter.openUri(v.getContext(), fall.link);
                        }
                    }
                }
            });
        }

        if (holder instanceof MovieHomeAdapter.RecommendGridHolder) {
            // Each grid cell captures its own index. A click is handled only when the recommend
            // list has exactly 4 items, so the index always stays within the list.
            for (int i = 0; i < ((MovieHomeAdapter.RecommendGridHolder) holder).layouts.length; i++) {
                final int position = i;
                ((MovieHomeAdapter.RecommendGridHolder) holder).layouts[i]
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getTag() instanceof BangumiMovieHome.Recommend) {
                                    BangumiMovieHome.Recommend recommend = (BangumiMovieHome.Recommend) v.getTag();
                                    if (recommend != null && recommend.list != null && recommend.list.size() == 4) {
                                        BangumiMovieHome.RecommendItem item = recommend.list.get(position);
                                        if (item != null) {
                                            reportClick();
                                            BangumiMovieHome.Category category = recommend.category;
                                            // When the category is missing, the logged name uses a
                                            // fixed placeholder and the category id is logged as
                                            // "-1".
                                            InfoEyesManager.reportDeprecatedStatic("movie_recommend_category", new String[]{"category", category != null ? String.valueOf(category.name) : "无分类名称", "category_id", category != null ? String.valueOf(category.id) : "-1", "title", String.valueOf(item.title), "movie_id", String.valueOf(item.movieId), "pos", String.valueOf(position + 1)});
                                            BangumiRouter.openVideo(v.getContext(), item.aid);
                                        }
                                    }
                                }
                            }
                        });
            }
        }
        // The header and its indicator have the same action, so either tap opens the movie index.
        if (holder instanceof MovieHomeAdapter.HotMoviesHeader) {
            ((MovieHomeAdapter.HotMoviesHeader) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick();
                    InfoEyesManager.reportDeprecatedStatic("movie_recommend_index");
                    BangumiRouter.openPgcIndex(v.getContext(), "movie");
                }
            });
            ((MovieHomeAdapter.HotMoviesHeader) holder).indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick();
                    InfoEyesManager.reportDeprecatedStatic("movie_recommend_index");
                    BangumiRouter.openPgcIndex(v.getContext(), "movie");
                }
            });
        }

        // The header opens category tab index 1. The indicator instead opens the ranking for
        // meta.mTid and logs a second event with the type name.
        if (holder instanceof MovieHomeAdapter.RelatedMoviesHeader) {
            ((MovieHomeAdapter.RelatedMoviesHeader) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick();
                    InfoEyesManager.reportDeprecatedStatic("movie_recommend_associates_subarea");
                    Router.getGlobal().withContext(getActivity()).withExtra("index", 1).open("action://pegasus/category/tab");
                }
            });
            ((MovieHomeAdapter.RelatedMoviesHeader) holder).indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick();
                    InfoEyesManager.reportDeprecatedStatic("movie_recommend_associates_ranking");
                    BangumiRouter.openRank(v.getContext(), 1, String.valueOf(meta.mTid));
                    InfoEyesManager.getInstance().report(false, "000096", "category_home_rank_click", meta.mTypeName);
                }
            });
        }

        if (holder instanceof MovieHomeAdapter.WeekendHeader) {
            ((MovieHomeAdapter.WeekendHeader) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick();
                    InfoEyesManager.reportDeprecatedStatic("movie_recommend_weekend_more");
                    BangumiRouter.openWeekendMovie(v.getContext());
                }
            });
            ((MovieHomeAdapter.WeekendHeader) holder).indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportClick();
                    InfoEyesManager.reportDeprecatedStatic("movie_recommend_weekend_more");
                    BangumiRouter.openWeekendMovie(v.getContext());
                }
            });
        }

        // The Banner tag comes from CoverViewHolder.bindCover; its index field is logged as the
        // position.
        if (holder instanceof CoverViewHolder) {
            ((CoverViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof BangumiMovieHome.Banner) {
                        BangumiMovieHome.Banner banner = (BangumiMovieHome.Banner) v.getTag();
                        if (!TextUtils.isEmpty(banner.link)) {
                            reportClick();
                            InfoEyesManager.reportDeprecatedStatic("movie_recommend_topic", new String[]{"title", banner.title, "url", banner.link, "pos", String.valueOf(banner.index)});
                            BangumiRouter.openUriWithFrom(v.getContext(), banner.link, 53, PageKeys.INSTANCE.getCinemaHome());
                        }
                    }
                }
            });
        }

    }

    // 下面的代码是用来上报页面元素曝光的
    private boolean exposed;
    /**
     * Static, so one value is shared by every instance of this fragment. scheduleShowReport resets
     * it whenever any instance changes visibility.
     */
    private static boolean clickReported;
    private Handler handler = new Handler();
    /**
     * Runs 5000 ms after the page becomes visible. It logs the page show only if no click has been
     * reported yet, because reportClick already logs the show in that case, and then marks the
     * page as exposed.
     */
    private Runnable reportShowTask = new Runnable() {
        @Override
        public void run() {
            if (activityDie()) {
                return;
            }
            if (!isClickReported()) {
                InfoEyesManager.reportDeprecatedStatic("movie_recommend_page_show");
                exposed = true;
            }
            if (handler != null) {
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Each visibility change clears both flags. Becoming visible posts the delayed show task;
     * becoming hidden removes a pending one.
     */
    private void scheduleShowReport(boolean isUserVisible) {
        exposed = false;
        clickReported = false;
        if (isUserVisible) {
            if (handler != null) {
                handler.postDelayed(reportShowTask, 5000);
            }
        } else {
            if (handler != null) {
                handler.removeCallbacks(reportShowTask);
            }
        }
    }

    /**
     * Logs at most one click per visible period, always after a show. For example, a tap 2 s after
     * showing finds exposed false and logs show then click; at 5 s the task sees the click flag
     * and logs nothing.
     */
    public void reportClick() {
        if (!clickReported) {
            if (exposed) {
                clickReported = true;
                InfoEyesManager.reportDeprecatedStatic("movie_recommend_page_click");
            } else {
                clickReported = true;
                InfoEyesManager.reportDeprecatedStatic("movie_recommend_page_show");
                InfoEyesManager.reportDeprecatedStatic("movie_recommend_page_click");
            }
        }
    }

    static boolean isClickReported() {
        return clickReported;
    }

    @Override
    public void onDestroy() {
        // Removes a pending show task so it cannot run after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacks(reportShowTask);
        }
        super.onDestroy();
    }



    private BangumiApiService apiService;

    /**
     * Looks the service up on first use and reuses it for later calls.
     */
    public BangumiApiService getApiService() {
        if (apiService == null) {
            apiService = ServiceLocator.getService(BangumiApiService.class);
        }
        return apiService;
    }



    /**
     * Router action that builds this fragment from the "category_meta" extra.
     */
    public static class MovieRecommendRouter implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }

        public Fragment createFragment(RouteRequest2 request) {
            // Returns null when the request, its extras or the meta is missing.
            Fragment fragment = null;
            if (request != null && request.extras != null) {
                CategoryMeta parcelable = request.extras.getParcelable("category_meta");
                if (parcelable != null) {
                    fragment = MovieRecommendFragment.newInstance(parcelable);
                }
            }
            return fragment;
        }
    }

}
