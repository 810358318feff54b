/*
 * Shows a game's comments in a RecyclerView: a rating summary, the signed-in user's own comment
 * pinned at the top, and a ranked, paged list of other users' comments that a tab row can re-sort.
 * A full load (reload) starts the rating-summary request and loadComments, which runs the
 * own-comment and first-page requests in parallel and joins their results in mergeResults through
 * a shared counter and a two-slot array. Later pages come from loadMoreComments, driven by the
 * adapter's load-more callback and the page field. Holders created by the adapter get their click
 * handling here for navigation, up/down votes, the edit/delete/report menu and tab changes, and
 * the fragment reloads when a matching refresh event arrives on the global event bus.
 */
package app.player;

import com.squareup.otto.Subscribe;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligamePage;
import com.bilibili.biligame.api.bean.gamedetail.GameCommentSummary;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailApiService;
import com.bilibili.biligame.api.bean.gamedetail.RecommendComment;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.helper.GameDialogHelper;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.PageStateListener;
import com.bilibili.biligame.ui.gamedetail.GameDetailActivity;
import com.bilibili.biligame.ui.gamedetail.GameDetailPlaceholder;
import com.bilibili.biligame.ui.gamedetail.widget.GameDetailData;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.ContentFragment;
import com.bilibili.biligame.widget.LoadMoreAdapter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as its own adapter listener for both holder creation and load-more, and as the page-state
 * listener whose start and finish callbacks trigger the first load.
 */
public class DetailCommentFragment extends ContentFragment implements Bindable, ItemAdapter2.ItemListener, PageStateListener, LoadMoreAdapter.LoadMoreListener {
    private GameDetailData gameDetail;
    /**
     * Stays null until setupRecyclerView runs, which is why the network callbacks check it before
     * use.
     */
    CommentAdapter3 adapter;
    private int gameId;
    /**
     * Set by reload and cleared when a mergeResults join completes; together with dataLoaded it
     * stops onLoadStart from starting a second load while one is in flight.
     */
    private boolean loading;
    /**
     * True once a join has rendered comments. It picks between a full-page error and an adapter
     * footer error, and while false loadComments refetches the user's own comment.
     */
    private boolean dataLoaded;
    /**
     * Next page number to request on load-more. The value 1 means the first page has not been
     * shown for the current tab, so onLoadMore repeats the full first-page load instead.
     */
    private int page = 1;
    /**
     * Account id captured when the view is set up. filterOwnComments removes this user's comments
     * from ranked pages because the own comment is pinned separately; 0 turns the filter off.
     */
    private long userId;
    private boolean hasCommented;
    /**
     * Current tab's sort value as the tab row reports it; normalizeSort turns 0 into 3 before it
     * is sent to the server.
     */
    private int sortOrder = 0;
    /**
     * Sentinel for the join array: it marks a request that answered with nothing to show, while a
     * slot left null marks a request with no usable answer, which mergeResults treats as an error.
     */
    private final Object emptyMarker = new Object();
    /**
     * Latest rating summary. It can arrive before or after the comments, so both loadFiveFigures
     * and mergeResults push it to the adapter.
     */
    private GameCommentSummary fiveFigures;
    /**
     * Cached own comment, reused by loadComments when it skips refetching it.
     */
    private RecommendComment myComment;
    private RecyclerView recyclerView;

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    /**
     * Packs the detail and the commented flag under the keys that onSafeCreate reads back.
     */
    public static DetailCommentFragment newInstance(GameDetailData gameDetail, boolean hasCommented) {
        DetailCommentFragment fragment = new DetailCommentFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("key_game_info", gameDetail);
        args.putBoolean("key_commented", hasCommented);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onBindContentView(@NonNull View view, @Nullable Bundle arguments) {
        setupRecyclerView((RecyclerView) view, arguments);
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle arguments) {
        return createRecyclerView(inflater, container, arguments);
    }

    @Override
    public void bind(Object object) {
        onGameDetailChanged((GameDetailData) object);
    }

    /**
     * gameId stays 0 when the detail or its info is missing. setupRecyclerView then skips the user
     * id and score list, and onEventRefresh ignores every event.
     */
    @Override
    public void onSafeCreate(@Nullable Bundle arguments) {
        super.onSafeCreate(arguments);
        Bundle bundle = getArguments();
        if (bundle != null) {
            gameDetail = (GameDetailData) bundle.getSerializable("key_game_info");
            hasCommented = bundle.getBoolean("key_commented", false);
            if (gameDetail != null && gameDetail.info != null) {
                gameId = gameDetail.info.gameBaseId;
            }
        }
    }

    protected RecyclerView createRecyclerView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return (RecyclerView) inflater.inflate(R.layout.bili_app_layout_recyclerview, container, false);
    }

    /**
     * Builds the list view and adapter, then binds scores and registers on the event bus;
     * onSafeDestroyView unregisters, so the registration lasts only as long as the view.
     */
    protected void setupRecyclerView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        this.recyclerView = recyclerView;
        // Blocking descendant focus stops focusable children inside rows from taking focus.
        this.recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.getLayoutManager().setItemPrefetchEnabled(true);
        this.recyclerView.addItemDecoration(new CommentAdapter3.CommentDividerDecoration(recyclerView.getContext()));
        // The adapter receives the inverse of hasCommented, so it knows whether this user has
        // commented yet.
        adapter = new CommentAdapter3(getLayoutInflater(), !hasCommented);
        // The casts pick between the two setListener overloads, because this fragment implements
        // both listener types and an uncast call would be ambiguous.
        adapter.setListener((LoadMoreAdapter.LoadMoreListener) this);
        this.recyclerView.setAdapter(adapter);
        dataLoaded = false;
        adapter.setListener((ItemAdapter2.ItemListener) this);

        // The user id is read only once a game id exists; until then it stays 0 and no own
        // comments are filtered out.
        if (gameId > 0) {
            userId = BiliAccount.getInstance(getContext()).getMid();
            bindScoreList();
        }
        GlobalEventBus.getInstance().register(this);
    }

    /**
     * Restarts the full load for the current tab: marks loading, re-selects the tab in the adapter
     * and starts the rating-summary and comment requests, which run independently of each other.
     */
    @Override
    protected void reload() {
        dataLoaded = false;
        loading = true;
        adapter.selectTab(sortOrder);

        loadFiveFigures();
        loadComments(sortOrder, false);
    }

    /**
     * Switches from the error page back to content before reloading, so the adapter is visible
     * when results arrive.
     */
    @Override
    public void onRetry() {
        super.onRetry();
        showContent();
        reload();
    }

    @Override
    public void onSafeDestroyView() {
        super.onSafeDestroyView();
        GlobalEventBus.getInstance().unregister(this);
    }

    /**
     * Does nothing until both the adapter and a complete detail exist, so it is safe to call
     * before the view is built; onGameDetailChanged calls it again later.
     */
    private void bindScoreList() {
        if (adapter == null || gameDetail == null || gameDetail.info == null || gameDetail.detail == null) {
            return;
        }
        // Media scores are shown only for detail info whose source equals 3; any other source
        // leaves the adapter's scores unchanged.
        if (gameDetail.info.source == 3) {
            adapter.setMediaScores(gameDetail.detail.scoreList);
        }
    }

    /**
     * Uses index 0 with replaceTask; the comment requests use 1 to 3, so each request kind has its
     * own index.
     */
    private void loadFiveFigures() {
        replaceTask(0, ApiServiceFactory.createService(GameDetailApiService.class)
                .getFiveFigures(gameId))
                .enqueue(new ResultCallback<BiligameApiResponse<GameCommentSummary>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<GameCommentSummary> response) {
                        if (response.isSuccess()) {
                            fiveFigures = response.data;
                            // When the comments have not rendered yet, the summary is only stored
                            // here and mergeResults applies it once the join completes.
                            if (dataLoaded) {
                                adapter.setRatingSummary(fiveFigures);
                            }
                        }
                    }

                    // A failed summary leaves fiveFigures unchanged and does not affect the
                    // comment list.
                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
    }

    /**
     * Fetches the own comment (slot 0) and the first ranked page (slot 1) in parallel. The counter
     * starts at 2, each finished request decrements it in mergeResults, and only the call that
     * brings it to 0 renders. force makes the own comment refetch even after data has loaded.
     */
    private void loadComments(final int sortOrder, boolean force) {
        final Object[] array = {null, null};
        final AtomicInteger counter = new AtomicInteger(2);
        BiliAccount account = BiliAccount.getInstance(getContext());
        GameDetailApiService detailApi = ApiServiceFactory.createService(GameDetailApiService.class);
        // The own comment is fetched only on a forced or first load, and only for a logged-in
        // account of level 3 or more. Otherwise the cached value, or the empty sentinel, fills
        // slot 0 directly.
        boolean loadMyComment = (force || !dataLoaded) && account.isLoggedIn() && account.getLevel() >= 3;
        if (loadMyComment) {
            replaceTask(1, detailApi.getUserCommentById(gameId))
                    .enqueue(new ResultCallback<BiligameApiResponse<RecommendComment>>() {
                        @Override
                        public void onSuccess(BiligameApiResponse<RecommendComment> response) {
                            if (response != null && adapter != null) {
                                if (response.isSuccess()) {
                                    // A successful answer without data still counts as empty, so
                                    // the join sees an answer rather than a failure.
                                    array[0] = response.data != null ? response.data : emptyMarker;
                                    myComment = response.data;
                                } else if (response.isNoData()) {
                                    array[0] = emptyMarker;
                                } else if (response.code == -101) {
                                    array[0] = emptyMarker;
                                }
                            }
                            // Every path out of this callback calls mergeResults exactly once,
                            // including the error paths below, so the counter always reaches 0.
                            mergeResults(counter, array, sortOrder);
                        }

                        @Override
                        public void onHandlerError(Throwable t) {
                            super.onHandlerError(t);
                            mergeResults(counter, array, sortOrder);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            mergeResults(counter, array, sortOrder);
                        }
                    });
        } else {
            array[0] = myComment != null ? myComment : emptyMarker;
            // Decrementing here stands in for the skipped request, leaving the ranked-list
            // callback as the only one that can complete the join.
            counter.decrementAndGet();
        }
        // The first page is always page 1. sortOrder is the value captured at call time, so a late
        // response is rendered for the tab that requested it.
        replaceTask(2, detailApi.getCommentRankList(gameId, 1, normalizeSort(sortOrder)))
                .enqueue(new ResultCallback<BiligameApiResponse<BiligamePage<RecommendComment>>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<BiligamePage<RecommendComment>> response) {
                        if (response != null && response.isSuccess() && response.data != null) {
                            // The user's own comments are removed first; a page that contained
                            // only those is treated as empty.
                            List<RecommendComment> list = filterOwnComments(response.data.list);
                            if (ListUtils.isListEmpty(list)) {
                                array[1] = emptyMarker;
                            } else {
                                array[1] = list;
                            }
                        } else if (response != null && response.isNoData()) {
                            array[1] = emptyMarker;
                        }
                        // Slot 1 stays null when the response failed without a no-data flag, which
                        // makes the join report an error.
                        mergeResults(counter, array, sortOrder);
                    }

                    @Override
                    public void onHandlerError(Throwable t) {
                        mergeResults(counter, array, sortOrder);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        mergeResults(counter, array, sortOrder);
                    }
                });
    }

    /**
     * Join point for loadComments. Each call decrements the counter, and only the call that
     * reaches 0 renders. Example: own comment answers with code -101 (empty sentinel) and the page
     * holds 5 comments; the second call finds {sentinel, list}, clears the pin for an eligible
     * user, shows the 5 comments and sets page to 2.
     */
    private void mergeResults(AtomicInteger count, Object[] array, int sortOrder) {
        try {
            if (adapter == null || count == null || array == null || array.length != 2) {
                return;
            }
            int value = count.decrementAndGet();
            if (value > 0) {
                return;
            }
            Object first = array[0];
            Object second = array[1];
            // A null slot means one of the requests gave no usable answer. Before the first render
            // the whole page shows a network error; after it only the adapter shows a load error.
            if (first == null || second == null) {
                if (!dataLoaded) {
                    showError(R.string.biligame_network_error);
                } else {
                    adapter.showLoadError();
                }
            } else {
                showContent();
                //五维评分
                if (fiveFigures != null) {
                    adapter.setRatingSummary(fiveFigures);
                }

                // Neither an own comment nor any ranked comment exists. Users who cannot comment
                // get the no-more footer; eligible users get an empty pin and a visible footer.
                if (first == emptyMarker && second == emptyMarker) {
                    BiliAccount account = BiliAccount.getInstance(getContext());
                    if (!account.isLoggedIn() || account.getLevel() < 3) {
                        adapter.showNoMore();
                    } else {
                        adapter.setPinnedComment(null);
                        adapter.setFooterVisible(true);
                    }
                    adapter.onCommentsLoaded(Collections.emptyList(), 1, sortOrder);
                } else {
                    // With no own comment, the pin is cleared only for logged-in users of level 3
                    // or more; for others the pin is left as it was.
                    if (first == emptyMarker || !(first instanceof RecommendComment)) {
                        BiliAccount account = BiliAccount.getInstance(getContext());
                        if (account.isLoggedIn() && account.getLevel() >= 3) {
                            adapter.setPinnedComment(null);
                        }
                    } else {
                        adapter.setPinnedComment((RecommendComment) first);
                    }

                    // Any slot value other than a list, including the sentinel, renders as an
                    // empty page with no further loading.
                    if (second == emptyMarker || (second instanceof List == false)) {
                        adapter.onCommentsLoaded(Collections.emptyList(), 1, sortOrder);
                        adapter.showNoMore();
                    } else {
                        List<RecommendComment> list = (List<RecommendComment>) second;
                        adapter.onCommentsLoaded(list, 1, sortOrder);
                        if (list.isEmpty()) {
                            adapter.showNoMore();
                        } else {
                            // Page 1 has now been shown, so the next onLoadMore asks for page 2
                            // instead of repeating the full load.
                            page = 2;
                            adapter.resetState();
                        }
                    }
                }
                // Set only after a successful render; the error branch leaves it unchanged.
                dataLoaded = true;
            }
            // Reached once the join completes, on both the success and the error path, so
            // onLoadStart may start a new load.
            loading = false;
        } catch (Throwable ignored) {
        }
    }

    /**
     * Removes null entries and this user's comments from the given list in place and returns that
     * same list; with no user id (0) or an empty list nothing is removed.
     */
    private List<RecommendComment> filterOwnComments(List<RecommendComment> list) {
        if (!ListUtils.isListEmpty(list) && userId > 0) {
            Iterator<RecommendComment> iterator = list.iterator();
            while (iterator.hasNext()) {
                RecommendComment comment = iterator.next();
                if (comment == null || comment.uid == userId) {
                    iterator.remove();
                }
            }
        }
        return list;
    }

    /**
     * Requests one further page at a time; onLoadMore passes the current page field, which
     * mergeResults set to 2 after the first page.
     */
    private void loadMoreComments(@IntRange(from = 2) final int page, final int sortOrder) {
        replaceTask(3,
                ApiServiceFactory.createService(GameDetailApiService.class)
                        .getCommentRankList(gameId, page, normalizeSort(sortOrder)))
                .enqueue(new ResultCallback<BiligameApiResponse<BiligamePage<RecommendComment>>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<BiligamePage<RecommendComment>> response) {
                        // The response belongs to a tab that is no longer selected, so it is
                        // dropped; otherwise it would add rows to the wrong sort order.
                        if (DetailCommentFragment.this.sortOrder != sortOrder) {
                            return;
                        }
                        if (response != null && response.isSuccess() && response.data != null) {
                            List<RecommendComment> list = filterOwnComments(response.data.list);
                            if (ListUtils.isListEmpty(list)) {
                                adapter.showNoMore();
                            } else {
                                // The field advances only after a non-empty page, so a failed or
                                // empty page is asked for again on the next load-more. Example:
                                // field 2 requests page 2, which returns 10 comments, and the
                                // field becomes 3.
                                DetailCommentFragment.this.page++;
                                // Passes response.data.list, which is the same list
                                // filterOwnComments just changed in place.
                                adapter.onCommentsLoaded(response.data.list, page, sortOrder);
                                adapter.resetState();
                            }
                        } else if (response != null && response.isNoData()) {
                            adapter.showNoMore();
                        } else {
                            adapter.showLoadError();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        if (DetailCommentFragment.this.sortOrder != sortOrder) {
                            return;
                        }
                        adapter.showLoadError();
                    }
                });
    }

    /**
     * Maps tab value 0 to the server's sort 3 and passes other values unchanged, e.g. 0 becomes 3
     * and 2 stays 2.
     */
    int normalizeSort(int sortOrder) {
        return sortOrder == 0 ? 3 : sortOrder;
    }


    /**
     * When page is still 1, the first page never rendered for this tab, so the full join is forced
     * again (refetching the own comment as well) instead of asking for a later page.
     */
    @Override
    public void onLoadMore() {
        if (page > 1) {
            loadMoreComments(page, sortOrder);
        } else {
            loadComments(sortOrder, true);
        }
    }

    /**
     * Attaches behaviour to each holder kind as the adapter creates it; holders of other kinds get
     * no listeners here.
     */
    @Override
    public void onViewHolderCreated(CallbackViewHolder holder) {
        if (holder instanceof GameCommentViewHolder) {
            ((GameCommentViewHolder) holder).setActionListener(new GameCommentViewHolder.CommentActionListener() {

                @Override
                public void onUserClick(long id, String name) {
                    // Every navigation from a comment first posts a GameDetailPlaceholder on the
                    // event bus, then opens the target screen.
                    GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                    GameNavigator.openUserCenter(getContext(), id);
                }

                @Override
                public void onCommentClick(RecommendComment comment) {
                    ReportHelper.getInstance(getApplicationContext()).setGaData("1110103").setModule("track-comment-content").reportClick();
                    GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                    GameNavigator.openCommentDetail(getContext(),
                            String.valueOf(comment.gameBaseId),
                            comment.commentNo, false);
                }

                @Override
                public void onReplyCountClick(RecommendComment comment) {
                    ReportHelper.getInstance(getApplicationContext()).setGaData("1110104").setModule("track-comment-content").reportClick();
                    GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                    GameNavigator.openCommentDetail(getContext(),
                            String.valueOf(comment.gameBaseId),
                            comment.commentNo, false);
                }

                @Override
                public void onReplyMoreClick(RecommendComment comment) {
                    ReportHelper.getInstance(getApplicationContext()).setGaData("1100504").setModule("track-comment-content").setValue(String.valueOf(gameId)).reportClick();
                    GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                    GameNavigator.openCommentDetail(getContext(),
                            String.valueOf(comment.gameBaseId),
                            comment.commentNo, false);
                }

                @Override
                public void onReplyClick(RecommendComment.CommentReply reply) {
                    GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                    // The placeholder event is still posted when gameDetail is null; only the
                    // navigation is skipped. The reply opens under this fragment's gameId rather
                    // than a game id taken from the reply.
                    if (gameDetail == null) {
                        return;
                    }
                    GameNavigator.openCommentDetail(getContext(),
                            String.valueOf(gameId),
                            reply.commentNo, false);
                }

                @Override
                public void onMenuClick(RecommendComment comment) {
                    showCommentMenu(comment);
                }

                // Toggle: when the comment is already marked 1, pressing again sends 0, otherwise
                // 1. The login and network checks both run before any request is sent.
                @Override
                public void onUpClick(RecommendComment comment) {
                    if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
                        GameNavigator.openLogin(getContext(), 100);
                        return;
                    }

                    ReportHelper.getInstance(getApplicationContext()).setGaData("1110101").setModule("track-comment").reportClick();

                    if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                        ToastHelper.showShort(getContext(), R.string.biligame_network_none);
                        return;
                    }
                    updateEvaluateStatus(comment, comment.evaluateStatus == 1 ? 0 : 1);
                }

                @Override
                public void onDownClick(RecommendComment comment) {
                    if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
                        GameNavigator.openLogin(getContext(), 100);
                        return;
                    }

                    ReportHelper.getInstance(getApplicationContext()).setGaData("1110102").setModule("track-comment").reportClick();

                    if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                        ToastHelper.showShort(getContext(), R.string.biligame_network_none);
                        return;
                    }
                    // Same toggle for the down mark: already 2 sends 0, otherwise 2.
                    updateEvaluateStatus(comment, comment.evaluateStatus == 2 ? 0 : 2);
                }
            });
        } else if (holder instanceof CommentAdapter3.TabHolder) {
            ((CommentAdapter3.TabHolder) holder).setOnTabSelectedListener(sort -> {
                // Changing tabs resets paging to 1 and reloads the first page without forcing the
                // own comment, which is reused from the cache once data has loaded.
                sortOrder = sort;
                page = 1;
                adapter.selectTab(sortOrder);
                loadComments(sortOrder, false);
            });
        } else if (holder instanceof GameGradeViewHolder) {
            ((GameGradeViewHolder) holder).editCommentText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    super.onThrottledClick(view);
                    ReportHelper.getInstance(getApplicationContext()).setGaData("1100503").setModule("track-comment").setValue(String.valueOf(gameId)).reportClick();
                    GameDetailActivity.showComment(getActivity(), "");
                }
            });
        } else if (holder instanceof EmptyCommentViewHolder) {
            // Tapping the empty-state row opens the same editor as the edit box above.
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    super.onThrottledClick(view);
                    GameDetailActivity.showComment(getActivity(), "");
                }
            });
        }
    }

    /**
     * Sends the new mark and, only after the server confirms it, updates the local counts and the
     * row. Example: mark 1 with up 10 and down 2, then down pressed (status 2): up becomes 9, down
     * becomes 3, mark becomes 2. Decrements stop at zero.
     */
    private void updateEvaluateStatus(final RecommendComment comment, int status) {
        ApiServiceFactory.createService(BiligameApiService.class)
                .modifyCommentEvaluateStatus(comment.gameBaseId, comment.commentNo, status)
                .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<JSONObject>>() {

                    @Override
                    public void onSuccess(BiligameApiResponse<JSONObject> response) {
                        try {
                            // The response can arrive after the fragment is detached, so nothing
                            // is touched unless it is still added.
                            if (!isAdded()) {
                                return;
                            }
                            if (response.isSuccess()) {
                                if (adapter == null) {
                                    return;
                                }
                                // A response for a mark equal to the current one changes nothing,
                                // so the counts are not changed twice.
                                if (comment.evaluateStatus != status) {
                                    if (comment.evaluateStatus == 0) {
                                        if (status == 1) {
                                            comment.upCount++;
                                        } else if (status == 2) {
                                            comment.downCount++;
                                        }
                                    } else if (comment.evaluateStatus == 1) {
                                        if (comment.upCount > 0) {
                                            comment.upCount--;
                                        }
                                        if (status == 2) {
                                            comment.downCount++;
                                        }
                                    } else if (comment.evaluateStatus == 2) {
                                        if (comment.downCount > 0) {
                                            comment.downCount--;
                                        }
                                        if (status == 1) {
                                            comment.upCount++;
                                        }
                                    }

                                    comment.evaluateStatus = status;
                                    adapter.notifyCommentChanged(comment.commentNo, status);
                                }
                            }
                        } catch (Throwable ex) {
                            ExceptionLogger.logError("", "ModifyEvaluateStatus onSuccess ", ex);
                        }
                    }

                    // Errors are ignored, so the mark and the counts stay as they were before the
                    // request.
                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /**
     * The dialog gets two flags: whether the current account wrote this comment (id above 0 and
     * equal to its uid), and whether the comment is already marked reported.
     */
    private void showCommentMenu(RecommendComment comment) {
        if (comment == null) {
            return;
        }
        long myId = BiliAccount.getInstance(getApplicationContext()).getMid();
        GameDialogHelper.showCommentActionDialog(getActivity(), (myId > 0) && (myId == comment.uid), comment.reportStatus == 1,
                new GameDialogHelper.CommentActionListener() {
                    @Override
                    public void onActionSelected(CharSequence action) {
                        // The chosen action is matched by its label text against string resources,
                        // so the dialog's labels must equal these strings exactly.
                        if (TextUtils.equals(action, getString(R.string.biligame_common_update))) {//修改
                            GameDetailActivity.showComment(getActivity(), comment.commentNo);
                        } else if (TextUtils.equals(action, getString(R.string.biligame_common_del))) {//删除
                            confirmDeleteComment(comment);
                        } else if (TextUtils.equals(action, getString(R.string.biligame_reported))) {//已举报
                            ToastHelper.showShort(getContext(), R.string.biligame_reported_tips);
                        } else if (TextUtils.equals(action, getString(R.string.biligame_report))) {//举报
                            reportComment(comment);
                        }
                    }
                });
    }


    /**
     * Checks login first and then the network, shows a blocking progress dialog, and dismisses it
     * on every callback path.
     */
    private void reportComment(@NonNull final RecommendComment comment) {
        if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
            GameNavigator.openLogin(getContext(), 100);
            return;
        }

        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            ToastHelper.showShort(getContext(), R.string.biligame_network_none);
            return;
        }

        final TintProgressDialog dialog = TintProgressDialog.show(getContext(), null, getString(R.string.biligame_comment_del_wait), true, false);

        ApiServiceFactory.createService(BiligameApiService.class)
                .commentReport(comment.gameBaseId, comment.commentNo)
                .enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                    @Override
                    public void onSuccess(BiligameApiResponse<JSONObject> response) {
                        dialog.dismiss();
                        if (response != null && response.isSuccess()) {
                            // Marking the local comment as reported makes the next menu for it
                            // show the reported state.
                            comment.reportStatus = 1;
                            ToastHelper.showShort(getContext(), R.string.biligame_report_success);
                        } else {
                            ToastHelper.showShort(getContext(), R.string.biligame_follow_fail);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        dialog.dismiss();
                        ToastHelper.showShort(getContext(), R.string.biligame_network_error);
                    }

                    @Override
                    public void onHandlerError(Throwable t) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The login and network checks run when the confirm button is tapped, not when the dialog
     * opens.
     */
    private void confirmDeleteComment(@NonNull final RecommendComment comment) {
        GameDialogHelper.showTwoButtonDialogByRes(getActivity(), R.string.biligame_comment_del_dialog_text,
                R.string.biligame_common_del, R.string.biligame_common_cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
                            GameNavigator.openLogin(getContext(), 100);
                            return;
                        }
                        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
                            ToastHelper.showShort(getContext(), R.string.biligame_network_none);
                        } else {
                            final TintProgressDialog dialog = TintProgressDialog.show(getContext(), null,
                                    getString(R.string.biligame_comment_del_wait), true, false);
                            ApiServiceFactory.createService(BiligameApiService.class).deleteComment(comment.gameBaseId, comment.commentNo)
                                    .enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                                        @Override
                                        public void onSuccess(BiligameApiResponse<JSONObject> response) {
                                            dialog.dismiss();
                                            if (response.isSuccess()) {
                                                ToastHelper.showShort(getContext(), R.string.biligame_comment_del_success_toast);
                                                // On success this posts a list with key 6 and this
                                                // game's id, the same list type onEventRefresh
                                                // takes, so this fragment and other subscribers can
                                                // reload.
                                                ArrayList list = new ArrayList();
                                                list.add(new JavaScriptParams.NotifyInfo(6, true, String.valueOf(gameId)));
                                                GlobalEventBus.getInstance().post(list);
                                            } else {
                                                // On a server failure the toast shows the server's
                                                // own message text.
                                                ToastHelper.showShort(getContext(), response.message);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                            dialog.dismiss();
                                            ToastHelper.showShort(getContext(), R.string.biligame_network_error);
                                        }

                                        @Override
                                        public void onHandlerError(Throwable t) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                }, null);
    }

    /**
     * Stores the given detail and takes the score list from it.
     */
    public void onGameDetailChanged(GameDetailData gameDetail) {
        this.gameDetail = gameDetail;
        bindScoreList();
    }

    /**
     * Key 100 refreshes unconditionally. Key 6 refreshes only when its messages include this
     * game's id as a string, and it is no longer checked once a refresh is already due. Null
     * entries are skipped.
     */
    @Subscribe
    public void onEventRefresh(final ArrayList<JavaScriptParams.NotifyInfo> events) {
        try {
            if (gameId <= 0) {
                return;
            }
            boolean shouldRefresh = false;
            for (JavaScriptParams.NotifyInfo entry : events) {
                if (entry == null) {
                    continue;
                }
                if (entry.key == 100) {
                    shouldRefresh = true;
                } else if (entry.key == 6 && !shouldRefresh) {
                    if (!ListUtils.isListEmpty(entry.messages) && entry.messages.contains(String.valueOf(gameId))) {
                        shouldRefresh = true;
                    }
                }
            }
            if (shouldRefresh) {
                // The forced load refetches the own comment, so an edit or delete appears in the
                // pin.
                loadComments(sortOrder, true);
            }
        } catch (Throwable t) {
            ExceptionLogger.logError("DetailCommentFragment", "", t);
        }
    }

    /**
     * Always scrolls to the top. It starts the full load only when nothing is loading and nothing
     * has loaded yet, so repeated calls do not stack requests.
     */
    @Override
    public void onLoadStart() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        if (loading || dataLoaded) {
            return;
        }
        showContent();
        reload();
    }

    @Override
    public void onLoadError() {

    }

    /**
     * Finishing does the same as starting, so a load still begins if one has not happened yet.
     */
    @Override
    public void onLoadFinish() {
        onLoadStart();
    }
}
