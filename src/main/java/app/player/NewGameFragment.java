/*
 * Shows a swipe-to-refresh tab whose RecyclerView sections follow a BiligameHomeRank list taken
 * from memory, from a preferences cache or from a default of types 4, 2 and 5, and then from one
 * server fetch in HomeRankTask. setHomeRanks starts one request per section. Each request fills
 * its adapter section and reports a status to updateStatus, which shows content, shows an error
 * page, or opens the web game center and finishes the activity. onViewHolderCreated sends each
 * holder through bind methods that attach click listeners; each listener reports an event and then
 * navigates. Listeners registered in initRecyclerView are removed in onSafeDestroyView.
 */
package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BiliContext;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameBook;
import com.bilibili.biligame.api.BiligameDiscoverGame;
import com.bilibili.biligame.api.BiligameDiscoverTopic;
import com.bilibili.biligame.api.BiligameHomeContentElement;
import com.bilibili.biligame.api.BiligameHomeRank;
import com.bilibili.biligame.api.BiligameHotComment;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligameHotStrategy;
import com.bilibili.biligame.api.BiligamePage;
import com.bilibili.biligame.api.TopicGame;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.api.call.GameListCallback;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.biligame.helper.GameSwitchManager;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.report.ReportParams;
import com.bilibili.biligame.ui.GameCenterHomeActivity;
import com.bilibili.biligame.ui.PageStateListener;
import com.bilibili.biligame.ui.pay.PayDialog;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.biligame.widget.GameActionButton;
import com.bilibili.biligame.widget.LoadMoreAdapter;
import com.bilibili.biligame.widget.SwipeRefreshFragment;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.xpref.XprefManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import tv.danmaku.android.log.BLog;

/**
 * One instance is the adapter's item and load-more listener, the download manager's status and
 * cache-removal listener, the pay dialog's callback and an event bus subscriber, so all these
 * callbacks act on the same fields below. onSelect, canHandle, onPayFailed and refresh carry no
 * behaviour here.
 */
public class NewGameFragment extends SwipeRefreshFragment implements Callback,
        PkgListObserver, DownloadStatusListener, ItemAdapter2.ItemListener,
        GameSwitchManager.StateChangeListener, PageStateListener,
        PayDialog.PayCallback, LoadMoreAdapter.LoadMoreListener {

    /**
     * Login state last read from the account. reloadIfLoggedIn re-reads it only while this is
     * false, so a logout after the first read is not picked up there.
     */
    private boolean loggedIn;
    /**
     * Set when the tab is paused while visible, or when a page load errors. The next
     * reloadIfLoggedIn consumes it and clears it in every case, so one pending mark leads to at
     * most one login check.
     */
    private boolean resumePending;

    /**
     * Created in initRecyclerView. The download and switch callbacks check it for null, but the
     * request callbacks and setHomeRanks use it directly, so no section request may start before
     * the view is built.
     */
    private FeaturedAdapter newGameAdapter;
    /**
     * Background fetch of the section layout. It is created only when null and is never reset to
     * null in this class, so at most one HomeRankTask runs per fragment instance.
     * onSafeDestroyView cancels it if it is still running.
     */
    private HomeRankTask task;
    /**
     * Page number that the next load-more request asks for. It starts at 1, becomes 2 once a first
     * page lands, and advances by one only when the arriving page equals it. For example, with
     * nextPage 3 a page 3 reply sets it to 4, while a page 2 reply leaves it at 3.
     */
    private int nextPage = 1;
    /**
     * Maps a section status id (the ids passed to the load methods) to the status merged by
     * updateStatus: 0 for success, 1 for a failed request, 4 for a failure recognised as no
     * network. setHomeRanks clears it.
     */
    private android.util.SparseArray<Integer> taskStatus = new android.util.SparseArray<>();
    /**
     * Rank list last applied by setHomeRanks. While it is non-empty, getHomeRanks returns it
     * instead of reading preferences.
     */
    private List<BiligameHomeRank> mHomeRanks;
    /**
     * Number of section requests started by the last setHomeRanks, with the featured list counted
     * once. updateStatus waits until taskStatus holds at least this many entries before choosing
     * an error page.
     */
    private int rankTaskCount = 0;
    /**
     * Hot game list from the last network success of loadHotGames. onCacheRemove prunes it and is
     * the only place in this class that passes hot games to the adapter.
     */
    private List<BiligameHotGame> newGames;

    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout parent, @Nullable Bundle savedInstanceState) {
        // Delegates to createRecyclerView, so a subclass can change how the list is built while
        // onContentViewCreated still receives a RecyclerView.
        return createRecyclerView(inflater, parent, savedInstanceState);
    }

    @Override
    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        // The cast depends on createContentView returning the view built by createRecyclerView.
        // Any override must keep returning a RecyclerView.
        initRecyclerView((RecyclerView) contentView, savedInstanceState);
    }

    @NonNull
    protected RecyclerView createRecyclerView(@NonNull LayoutInflater inflater, @NonNull SwipeRefreshLayout parent, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so inflate returns the RecyclerView itself rather than the
        // parent. The parent only supplies layout parameters.
        return (RecyclerView) inflater.inflate(R.layout.bili_app_layout_recyclerview, parent, false);
    }

    protected void initRecyclerView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        // Child views cannot take focus, and vertical scrolling uses a plain linear layout with no
        // scroll bar.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(new ScrollPositionListener());
        newGameAdapter = new FeaturedAdapter(getLayoutInflater());
        // The fragment implements both listener interfaces, so each cast selects which listener
        // role this call registers with the adapter.
        newGameAdapter.setListener((ItemAdapter2.ItemListener) this);
        newGameAdapter.setListener((LoadMoreAdapter.LoadMoreListener) this);
        recyclerView.setAdapter(newGameAdapter);
        // These two registrations and the event bus registration below are undone in
        // onSafeDestroyView. Any new registration added here needs a matching removal there.
        GameDownloadManager.getInstance(getContext()).registerListener(this);
        GameDownloadManager.getInstance(getContext()).registerCacheRemoveCallback(this);
        // Snapshot of the login state. reloadIfLoggedIn compares against it to notice a login made
        // on another screen.
        loggedIn = BiliAccount.getInstance(getContext()).isLoggedIn();
        // Registers the @Subscribe method onEventRefresh with the global event bus.
        GlobalEventBus.getInstance().register(this);
    }

    @Override
    public void onSafeDestroyView() {
        super.onSafeDestroyView();
        // Cancels the rank fetch if it is still running. deliverRanks also checks isCancelled, so
        // a cancelled fetch never reaches setHomeRanks.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        // Mirrors the registrations made in initRecyclerView.
        GameDownloadManager.getInstance(getContext()).unregisterListener(this);
        GameDownloadManager.getInstance(getContext()).unregisterCacheRemoveCallback(this);
        GlobalEventBus.getInstance().unregister(this);
    }

    @Override
    protected boolean isReportEnabled() {
        // Reporting is on only while the fragment is visible and the parent fragment's tag is the
        // tab that GameCenterHomeActivity currently targets.
        return visible && getActivity() instanceof GameCenterHomeActivity
                && ((GameCenterHomeActivity) getActivity()).isTargetTab(getParentFragment().getTag());
    }


    /**
     * 页面打开并展示的时候，或者 登录/退出 回来的时候，处理用户登录操作
     */
    @Override
    protected void onSafeResume() {
        super.onSafeResume();
        FragmentActivity activity = getActivity();
        // Uses the same tab check as isReportEnabled; only then does a pending login check run.
        // Example: a logged-out user taps pay, openLogin pauses this tab with resumePending set,
        // and on return reloadIfLoggedIn sees the new login and refreshes.
        boolean isResume = activity instanceof GameCenterHomeActivity
                && ((GameCenterHomeActivity) activity).isTargetTab(getParentFragment().getTag());
        if (isResume && visible) {
            reloadIfLoggedIn(getContext());
        }
    }

    @Override
    protected void onSafePause() {
        super.onSafePause();
        FragmentActivity activity = getActivity();
        boolean isResume = activity instanceof GameCenterHomeActivity
                && ((GameCenterHomeActivity) activity).isTargetTab(getParentFragment().getTag());
        if (isResume && visible) {
            // Marks that the next resume or load start should re-check login.
            resumePending = true;
        }
    }

    private void reloadIfLoggedIn(Context context) {
        // Re-reads login only when a context exists, the user was logged out and a check is
        // pending. A change from logged-out to logged-in triggers showRefreshing; a read that is
        // still logged out changes nothing visible.
        if (context != null && !loggedIn && resumePending) {
            loggedIn = BiliAccount.getInstance(getContext()).isLoggedIn();
            if (loggedIn) {
                showRefreshing();
            }
        }
        // Cleared even when no check ran, so a second resume without a new pause does not
        // re-check.
        resumePending = false;
    }

    @com.squareup.otto.Subscribe
    public void onEventRefresh(@NonNull ArrayList<JavaScriptParams.NotifyInfo> event) {
        // Events can arrive after the view or the adapter is gone; they are ignored then.
        if (getContentView2() == null || newGameAdapter == null) return;
        for (JavaScriptParams.NotifyInfo item : event) {
            // Each item with key 1 or 7 calls showRefreshing, so one event can request a refresh
            // more than once.
            if (item != null && (item.key == 1 || item.key == 7)) {
                showRefreshing();
            }
        }
    }

    @Override
    protected void setRefreshState(boolean refreshing) {
        super.setRefreshState(refreshing);
        // Every refresh state change, whether on or off, reapplies the current rank list, which
        // restarts every section request through setHomeRanks.
        setHomeRanks(getHomeRanks());
        // Starting a refresh clears the exposure records for the "new_game" prefix. Stopping
        // starts the ApiTime timer, which the books and featured callbacks end.
        if (refreshing) {
            ReportHelper.getInstance(getContext()).clearExposedPrefix("new_game");
        } else {
            ReportHelper.getInstance(getContext()).beginPerformance("ApiTime", FeaturedFragment.class.getName());
        }
        // Only the first call builds and runs HomeRankTask. The task fetches the server layout
        // after the cached one has already been applied above.
        if (task == null) {
            task = new HomeRankTask(this);
            task.execute();
        }
    }


    @Override
    public void onLoadMore() {
        // Load-more always asks the featured list (status id 4) for page nextPage, with 10 items
        // per page.
        loadFeaturedContent(4, nextPage, 10);
    }

    @Override
    public void onViewHolderCreated(final CallbackViewHolder holder) {
        // The || chain stops at the first binder that recognises the holder type and attaches
        // listeners. The order matters only if a holder matches more than one instanceof check. A
        // holder that no binder knows gets no click handling and is logged.
        boolean consume = bindRecommendItem(holder)
                || bindHotRecommend(holder)
                || bindHotStrategy(holder)
                || bindNewGame(holder)
                || bindRecommendNewGame(holder)
                || bindHotComments(holder)
                || bindDiscoverTopic(holder)
                || bindDiscoverGame(holder)
                || bindHomeList(holder);
        if (!consume) {
            BLog.e("NewGameFragment", "handleClick not handle");
        }
    }

    /**
     * This callback and the three below pass the DownloadInfo to the adapter's
     * refreshDownloadState, and skip the call while the adapter does not exist.
     */
    @Override
    public void onDownloadPaused(DownloadInfo downloadInfo) {
        if (newGameAdapter != null) {
            newGameAdapter.refreshDownloadState(downloadInfo);
        }
    }

    @Override
    public void onDownloadStopped(DownloadInfo downloadInfo) {
        if (newGameAdapter != null) {
            newGameAdapter.refreshDownloadState(downloadInfo);
        }
    }

    @Override
    public void onDownloadFailed(DownloadInfo downloadInfo) {
        if (newGameAdapter != null) {
            newGameAdapter.refreshDownloadState(downloadInfo);
        }
    }

    @Override
    public void onDownloadRemoved(DownloadInfo downloadInfo) {
        if (newGameAdapter != null) {
            newGameAdapter.refreshDownloadState(downloadInfo);
        }
    }

    @Override
    public void onLoadStart() {
        // A load start on a visible tab starts page reporting and runs the pending login check. It
        // also shows the activity's shortcut stub when one exists and is flagged as showing.
        // onLoadError undoes both the report and the stub.
        if (visible) {
            ReportHelper.getInstance(getContext())
                    .onPageStart(NewGameFragment.class.getName());
            reloadIfLoggedIn(getContext());
            FragmentActivity activity = getActivity();
            if (activity instanceof GameCenterHomeActivity
                    && ((GameCenterHomeActivity) activity).shortcutStub != null
                    && ((GameCenterHomeActivity) activity).shortcutShowing) {
                ((GameCenterHomeActivity) activity).shortcutStub.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onLoadError() {
        if (visible) {
            ReportHelper.getInstance(getContext())
                    .onPageStop(NewGameFragment.class.getName());
            // A failed load leaves a login check pending for the next load start or resume.
            resumePending = true;
            FragmentActivity activity = getActivity();
            if (activity instanceof GameCenterHomeActivity
                    && ((GameCenterHomeActivity) activity).shortcutStub != null
                    && ((GameCenterHomeActivity) activity).shortcutShowing) {
                ((GameCenterHomeActivity) activity).shortcutStub.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoadFinish() {
        RecyclerView recyclerView = (RecyclerView) getContentView2();
        // On a visible tab with a list, a finished load starts a refresh and jumps back to the
        // top.
        if (recyclerView != null && visible) {
            showRefreshing();
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Recommended content items open the game page with 66003 as the source value, the same value
     * the list cards in bindHomeList use.
     */
    private boolean bindRecommendItem(CallbackViewHolder holder) {
        if (holder instanceof ContentHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Read from the holder's item view tag at click time, so the handler follows
                    // whatever element the adapter last bound to this recycled holder.
                    BiligameHomeContentElement tag = (BiligameHomeContentElement) holder.itemView.getTag();
                    ReportHelper.getInstance(getContext()).setGaData("1011601")
                            .setModule("track-ng-recommend").setValue(String.valueOf(tag.gameBaseId)).reportClick();
                    GameNavigator.openHotGameWithSource(getContext(), tag.getGameInfo(), 66003);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Hot-game recommendations. The header arrow is handled here; each game item gets listeners on
     * the card, on the action button and on the video cover.
     */
    private boolean bindHotRecommend(CallbackViewHolder holder) {
        if (holder instanceof RecommendGameHolder) {
            ((RecommendGameHolder) holder).setArrowClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    ReportHelper.getInstance(getContext()).setGaData("1570101")
                            .setModule("track-recommend2").setIndexExtra(holder.getPosition(),0).reportClick();
                    // The header arrow reports the holder position with 0 as the item index, then
                    // has the adapter refresh its hot games section.
                    newGameAdapter.refreshHotGames();
                }
            });
            return true;
        } else if (holder instanceof RecommendGameHolder.RecommendGameItemHolder) {
            final RecommendGameHolder.RecommendGameItemHolder itemHolder = (RecommendGameHolder.RecommendGameItemHolder) holder;
            itemHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    BiligameHotGame tag = (BiligameHotGame) ListUtils.cast(v.getTag());
                    if (tag != null) {
                        // Indexes are reported as (section position, 1-based item position). The
                        // third card has getPosition 2 and is reported as 3. The rank comes from
                        // removeTask(0), or is -1 when the adapter is gone.
                        int position = itemHolder.getPosition() + 1;
                        int rank = removeTask(0);
                        ReportHelper.getInstance(getContext()).setGaData("1570103")
                                .setModule("track-recommend2").setValue(String.valueOf(tag.gameBaseId))
                                .setIndexExtra(rank, position).reportClick();
                        GameNavigator.openHotGame(getContext(), tag);
                    }
                }
            });
            // Action button callbacks receive the game directly, so they do not depend on the item
            // view's tag.
            itemHolder.actionButton.setOnActionListener(new GameActionButton.OnActionListener() {
                @Override
                public void onPayClick(BiligameHotGame game) {
                    // Paying needs a logged-in account. Otherwise the login screen opens with 100
                    // and nothing is reported.
                    boolean isLogin = BiliAccount.getInstance(getContext()).isLoggedIn();
                    if (isLogin) {
                        int rank = removeTask(0);
                        int position = itemHolder.getPosition() + 1;
                        ReportHelper.getInstance(getContext()).setGaData("1570107")
                                .setModule("track-recommend2").setValue(String.valueOf(game.gameBaseId))
                                .setIndexExtra(rank, position).reportClick();
                        PayDialog dialog = new PayDialog(getContext(), game);
                        // The dialog reports back to onPaySuccess, which marks the game as
                        // purchased in the adapter.
                        dialog.setPayCallback(NewGameFragment.this);
                        dialog.show();
                    } else {
                        GameNavigator.openLogin(getContext(), 100);
                    }
                }

                @Override
                public void onDownloadClick(BiligameHotGame game, DownloadInfo downloadInfo) {
                    int position = itemHolder.getPosition() + 1;
                    int rank = removeTask(0);
                    ReportHelper.getInstance(getContext()).setGaData("1570104")
                            .setModule("track-recommend2").setValue(String.valueOf(game.gameBaseId))
                            .setIndexExtra(rank, position).reportClick();
                    GameDownloadManager.getInstance(getContext()).handleClickDownload(getContext(), game);
                }

                @Override
                public void onBookClick(BiligameHotGame game) {
                    // The click is reported only when handleBooking returns true; the booking work
                    // itself happens inside that call.
                    if (GameStatusUtils.handleBooking(getContext(), game, NewGameFragment.this)) {
                        int position = itemHolder.getPosition() + 1;
                        int rank = removeTask(0);
                        ReportHelper.getInstance(getContext()).setGaData("1570105")
                                .setModule("track-recommend2")
                                .setValue(String.valueOf(game.gameBaseId))
                                .setIndexExtra(rank, position).reportClick();
                    }
                }

                @Override
                public void onDetailClick(BiligameHotGame game) {
                    int position = itemHolder.getPosition() + 1;
                    // The reported event id depends on isFromSourceFour, but both branches open
                    // the game page with source 66002.
                    if (GameStatusUtils.isFromSourceFour(game)) {
                        ReportHelper.getInstance(getContext()).setGaData("1570109")
                                .setModule("track-recommend2")
                                .setValue(String.valueOf(game.gameBaseId)).setIndexExtra(removeTask(0), position).reportClick();
                    } else {
                        ReportHelper.getInstance(getContext()).setGaData("1570108")
                                .setModule("track-recommend2")
                                .setValue(String.valueOf(game.gameBaseId)).setIndexExtra(removeTask(0), position).reportClick();
                    }

                    GameNavigator.openHotGameWithSource(getContext(), game, 66002);
                }
            });

            // One listener serves both the cover image and the play icon. It does nothing unless
            // the bound game has a non-empty avId.
            SafeClickListener onVideoClicked = new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameHotGame tag = (BiligameHotGame) itemHolder.itemView.getTag();
                    if (tag != null && !TextUtils.isEmpty(tag.avId)) {
                        int position = itemHolder.getPosition() + 1;
                        ReportHelper.getInstance(getContext()).setGaData("1570102")
                                .setModule("track-recommend2").setValue(String.valueOf(tag.gameBaseId))
                                .setIndexExtra(removeTask(0), position).reportClick();
                        GameNavigator.openVideo(getContext(), tag.avId);
                    }
                }
            };
            itemHolder.coverImage.setOnClickListener(onVideoClicked);
            itemHolder.playIcon.setOnClickListener(onVideoClicked);
            return true;
        }
        return false;
    }

    /**
     * Strategy items open an article for normal entries and a video for video entries, and both
     * report the same event. Any other contentType is ignored without a report.
     */
    private boolean bindHotStrategy(CallbackViewHolder holder) {
        if (holder instanceof HotStrategyHolder.HotStrategyItemHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    BiligameHotStrategy tag = (BiligameHotStrategy) ListUtils.cast(v.getTag());
                    if (tag != null) {
                        int position = holder.getPosition() + 1;
                        int rank = removeTask(1);
                        if (tag.contentType == BiligameHotStrategy.STRATEGY_TYPE_NORMAL) {
                            ReportHelper.getInstance(getContext()).setGaData("1010602")
                                    .setModule("track-hot-strategy")
                                    .setExtra(tag.title)
                                    .setIndexExtra(rank, position).reportClick();
                            GameNavigator.openStrategyDetail(getContext(), tag.articleid, tag.strategyid);
                        } else if (tag.contentType == BiligameHotStrategy.STRATEGY_TYPE_VIDEO) {
                            ReportHelper.getInstance(getContext()).setGaData("1010602")
                                    .setModule("track-hot-strategy")
                                    .setExtra(tag.title)
                                    .setIndexExtra(rank, position).reportClick();
                            GameNavigator.openVideo(getContext(), tag.avid);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Book section: the arrow opens the booking center, and items report against section 2.
     */
    private boolean bindNewGame(CallbackViewHolder holder) {
        if (holder instanceof BookHolder) {
            ((BookHolder) holder).setArrowClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    ReportHelper.getInstance(getContext()).setGaData("1011603")
                            .setModule("track-ng-newgame").setIndexExtra(holder.getPosition(), 0).reportClick();
                    GameNavigator.openBookCenter(getContext());
                }
            });
            return true;
        } else if (holder instanceof BookHolder.StartTestItem) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameBook tag = (BiligameBook) ListUtils.cast(v.getTag());
                    if (tag != null) {
                        int position = holder.getPosition() + 1;
                        ReportHelper.getInstance(getContext()).setGaData("1011602")
                                .setModule("track-ng-newgame").setValue(String.valueOf(tag.gameBaseId))
                                .setIndexExtra(removeTask(2), position).reportClick();

                        // A booking status with a link opens the raw link; everything else opens
                        // the game detail by gameBaseId.
                        if (GameStatusUtils.isBookingStatusWithLink(tag.status, tag.link)) {
                            GameNavigator.openRawUri(getContext(), tag.link);
                        } else {
                            GameNavigator.openGameDetail(getContext(), tag.gameBaseId);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Recommended new games: the arrow opens the full new game list, and items open the game page
     * with source 66004, reported against section 3.
     */
    private boolean bindRecommendNewGame(CallbackViewHolder holder) {
        if (holder instanceof NewGameHolder) {
            ((NewGameHolder) holder).setArrowClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    ReportHelper.getInstance(getContext()).setGaData("1010702")
                            .setModule("track-recommend-newgame").setIndexExtra(holder.getPosition(), 0).reportClick();
                    GameNavigator.openNewGameList(getContext());
                }
            });
            return true;
        } else if (holder instanceof NewGameHolder.NewGameItemHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameHotGame tag = (BiligameHotGame) ListUtils.cast(v.getTag());
                    if (tag != null) {
                        int position = holder.getPosition() + 1;
                        ReportHelper.getInstance(getContext()).setGaData("1010701")
                                .setModule("track-recommend-newgame").setValue(String.valueOf(tag.gameBaseId))
                                .setIndexExtra(removeTask(3), position).reportClick();
                        GameNavigator.openHotGameWithSource(getContext(), tag, 66004);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Hot comments: the card opens the comment detail, while the avatar and the name open the
     * author's user page. Both report against section 5.
     */
    private boolean bindHotComments(CallbackViewHolder holder) {
        if (holder instanceof HotCommentHolder) {
            ((HotCommentHolder) holder).setArrowClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    ReportHelper.getInstance(getContext()).setGaData("1011609")
                            .setModule("track-ng-comments-hot").setIndexExtra(holder.getPosition(), 0).reportClick();
                    GameNavigator.openHotComments(v.getContext());
                }
            });
            return true;
        } else if (holder instanceof HotCommentHolder.HotCommentItemHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameHotComment tag = (BiligameHotComment) ListUtils.cast(v.getTag());
                    if (tag != null) {
                        int position = holder.getPosition() + 1;
                        ReportHelper.getInstance(getContext()).setGaData("1011606")
                                .setModule("track-ng-comments-hot").setValue(String.valueOf(tag.baseId))
                                .setIndexExtra(removeTask(5), position).reportClick();
                        GameNavigator.openCommentDetail(getContext(), String.valueOf(tag.baseId), tag.commentNo, true);
                    }
                }
            });

            // The avatar and the user name share this listener; it reads the tag from the clicked
            // view itself.
            SafeClickListener listener = new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameHotComment tag = (BiligameHotComment) ListUtils.cast(v.getTag());
                    if (tag != null) {
                        int position = holder.getPosition() + 1;
                        ReportHelper.getInstance(getContext()).setGaData("1011607")
                                .setModule("track-ng-comments-hot").setValue(String.valueOf(tag.baseId))
                                .setIndexExtra(removeTask(5), position).reportClick();
                        GameNavigator.openUserCenterById(getContext(), tag.userId);
                    }
                }
            };
            ((HotCommentHolder.HotCommentItemHolder) holder).userFaceView.setOnClickListener(listener);
            ((HotCommentHolder.HotCommentItemHolder) holder).userNameView.setOnClickListener(listener);
            return true;
        }
        return false;
    }

    /**
     * Topic section: the arrow opens the topic list without a report. Items report their title and
     * open the topic, ranked by section 6.
     */
    private boolean bindDiscoverTopic(CallbackViewHolder holder) {
        if (holder instanceof TopicHolder) {
            ((TopicHolder) holder).setArrowClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    GameNavigator.openTopicList(v.getContext());
                }
            });
            return true;
        } else if (holder instanceof TopicHolder.DiscoverTopicItem) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameDiscoverTopic tag = (BiligameDiscoverTopic) ListUtils.cast(v.getTag());
                    if (tag != null) {
                        int position = holder.getPosition() + 1;
                        ReportHelper.getInstance(getContext()).setGaData("1011001")
                                .setModule("track-selected-topics")
                                .setExtraSource(ReportParams.ofTitle(tag.title))
                                .setIndexExtra(removeTask(6), position).reportClick();
                        GameNavigator.openTopicDetail(getContext(), tag.topicId);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Small-game section, reported against section 8 because setHomeRanks loads rank type 7 under
     * status id 8. The arrow passes the holder's current group title text to the list screen.
     */
    private boolean bindDiscoverGame(CallbackViewHolder holder) {
        if (holder instanceof SmallGameHolder) {
            ((SmallGameHolder) holder).setArrowClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    ReportHelper.getInstance(getContext()).setGaData("1011402")
                            .setModule("").setIndexExtra(holder.getPosition(), 0).reportClick();
                    GameNavigator.openSmallGameList(getContext(), ((SmallGameHolder) holder).groupTitle.getText().toString(), true);
                }
            });
            return true;
        } else if (holder instanceof SmallGameHolder.GameItemHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameDiscoverGame tag = (BiligameDiscoverGame) ListUtils.cast(v.getTag());
                    // Only games whose source passes isSourceFour react to a click; other items
                    // are neither reported nor opened.
                    if (GameStatusUtils.isSourceFour(tag.source)) {
                        int position = holder.getPosition() + 1;
                        ReportHelper.getInstance(getContext()).setGaData("1011401")
                                .setModule("").setValue(String.valueOf(tag.gameBaseId))
                                .setIndexExtra(removeTask(8), position).reportClick();
                        GameNavigator.openSmallGameWithFrom(getContext(), tag.gameBaseId, tag.smallGameLink, 66005);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Featured list cards, featured topics and the games inside a topic. The game card reports its
     * raw getPosition with 1 rather than a section rank, and the topic holders report no index.
     */
    private boolean bindHomeList(CallbackViewHolder holder) {
        if (holder instanceof FeaturedGameHolder) {
            FeaturedGameHolder itemHolder = (FeaturedGameHolder) holder;
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameHomeContentElement tag = (BiligameHomeContentElement) ListUtils.cast(v.getTag());
                    // Only elements of type 0 open a game; other element types are ignored here.
                    if (tag != null && tag.type == 0) {
                        ReportHelper.getInstance(getContext()).setGaData("1011610")
                                .setModule("track-ng-list")
                                .setValue(String.valueOf(tag.gameBaseId))
                                .setIndexExtra(holder.getPosition(), 1).reportClick();
                        GameNavigator.openHotGameWithSource(getContext(), tag.getGameInfo(), 66003);
                    }
                }
            });
            // Each of the three tag chips opens the tag list for tag 0, 1 or 2 of the bound
            // element, and does nothing when the element has fewer tags. For example, with two
            // tags, tag3 is inert.
            itemHolder.tag1.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The chips read the element from the item view's tag, not from their own.
                    BiligameHomeContentElement tag = (BiligameHomeContentElement) ListUtils.cast(holder.itemView.getTag());
                    if (tag != null && tag.tags != null && tag.tags.size() > 0) {
                        GameNavigator.openTagGameList(getContext(), String.valueOf(tag.tags.get(0).tagid), tag.tags.get(0).name);
                    }
                }
            });
            itemHolder.tag2.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameHomeContentElement tag = (BiligameHomeContentElement) ListUtils.cast(holder.itemView.getTag());
                    if (tag != null && tag.tags != null && tag.tags.size() > 1) {
                        GameNavigator.openTagGameList(getContext(), String.valueOf(tag.tags.get(1).tagid), tag.tags.get(1).name);
                    }
                }
            });
            itemHolder.tag3.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameHomeContentElement tag = (BiligameHomeContentElement) ListUtils.cast(holder.itemView.getTag());
                    if (tag != null && tag.tags != null && tag.tags.size() > 2) {
                        GameNavigator.openTagGameList(getContext(), String.valueOf(tag.tags.get(2).tagid), tag.tags.get(2).name);
                    }
                }
            });
            // Handles the same four actions as the hot recommendation button, but reports them
            // under the list module without positions. The detail click is reported only for
            // source-four games, while the page always opens.
            itemHolder.actionButton.setOnActionListener(new GameActionButton.OnActionListener() {
                @Override
                public void onPayClick(BiligameHotGame game) {
                    boolean isLogin = BiliAccount.getInstance(getContext()).isLoggedIn();

                    if (isLogin) {
                        ReportHelper.getInstance(getContext()).setGaData("1010406")
                                .setModule("track-list").setValue(String.valueOf(game.gameBaseId)).reportClick();
                        PayDialog dialog = new PayDialog(getContext(), game);
                        dialog.setPayCallback(NewGameFragment.this);
                        dialog.show();
                    } else {
                        GameNavigator.openLogin(getContext(), 100);
                    }
                }

                @Override
                public void onDownloadClick(BiligameHotGame game, DownloadInfo downloadInfo) {
                    ReportHelper.getInstance(getContext()).setGaData("1010403")
                            .setModule("track-list").setValue(String.valueOf(game.gameBaseId)).reportClick();
                    GameDownloadManager.getInstance(getContext()).handleClickDownload(getContext(), game);
                }

                @Override
                public void onBookClick(BiligameHotGame game) {
                    if (GameStatusUtils.handleBooking(getContext(), game, NewGameFragment.this)) {
                        ReportHelper.getInstance(getContext()).setGaData("1010404")
                                .setModule("track-list").setValue(String.valueOf(game.gameBaseId)).reportClick();
                    }
                }

                @Override
                public void onDetailClick(BiligameHotGame game) {
                    if (GameStatusUtils.isFromSourceFour(game)) {
                        ReportHelper.getInstance(getContext()).setGaData("1011611")
                                .setModule("track-ng-list").setValue(String.valueOf(game.gameBaseId)).reportClick();
                    }
                    GameNavigator.openHotGameWithSource(getContext(), game, 66003);
                }
            });
            return true;
        } else if (holder instanceof FeaturedTopicHolder) {
            FeaturedTopicHolder itemHolder = (FeaturedTopicHolder) holder;
            itemHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    BiligameHomeContentElement tag = (BiligameHomeContentElement) ListUtils.cast(v.getTag());
                    if (tag != null) {
                        ReportHelper.getInstance(getContext()).setGaData("1011604")
                                .setModule("track-ng-topics").setValue("")
                                .setExtraSource(ReportParams.ofTitle(tag.title)).reportClick();
                        GameNavigator.openTopicDetail(getContext(), tag.topicId);
                    }
                }
            });
            // Unlike the card above, the arrow reads its own tag rather than the item view's, so
            // it navigates only when its own view carries an element.
            itemHolder.arrowView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    super.onThrottledClick(v);
                    BiligameHomeContentElement tag = (BiligameHomeContentElement) ListUtils.cast(v.getTag());
                    if (tag != null) {
                        ReportHelper.getInstance(getContext()).setGaData("1011605")
                                .setModule("track-ng-topics").reportClick();
                        GameNavigator.openTopicDetail(getContext(), tag.topicId);
                    }
                }
            });
            return true;
        } else if (holder instanceof FeaturedTopicHolder.TopicGameHolder) {
            final FeaturedTopicHolder.TopicGameHolder itemHolder = (FeaturedTopicHolder.TopicGameHolder) holder;

            // Reports with the topic title from the enclosing holder before a destination is
            // chosen.
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    TopicGame tag = (TopicGame) ListUtils.cast(v.getTag());
                    if (tag != null) {
                        ReportHelper.getInstance(getContext()).setGaData("1011612")
                                .setModule("track-ng-topics")
                                .setValue(String.valueOf(tag.gameBaseId))
                                .setExtraSource(ReportParams.ofTitle(itemHolder.getTitle())).reportClick();
                        // Routing order: source-four games open as small games; then a special
                        // source and status opens the detail by gameId; then a booking link opens
                        // raw; otherwise the detail opens by gameBaseId. The first match wins.
                        if (GameStatusUtils.isSourceFour(tag.source)) {
                            GameNavigator.openSmallGameWithFrom(getContext(), tag.gameBaseId, tag.smallGameLink, 66011);
                        } else if (GameStatusUtils.isSpecialSourceStatus(tag.source, tag.status)) {
                            GameNavigator.openGameDetail(getContext(), tag.gameId);
                        } else if (GameStatusUtils.isBookingStatusWithLink(tag.status, tag.link)) {
                            GameNavigator.openRawUri(getContext(), tag.link);
                        } else {
                            GameNavigator.openGameDetail(getContext(), tag.gameBaseId);
                        }
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Reads the adapter's position for a section id, or returns -1 when there is no adapter; it
     * changes no state.
     */
    private int removeTask(int task) {
        return newGameAdapter != null ? newGameAdapter.getSectionPosition(task) : -1;
    }

    /**
     * A section counts as missing when the adapter reports a negative position. The load methods
     * then forbid cached reads for it.
     */
    private boolean isMissing(int statusId) {
        final int sectionPosition = removeTask(statusId);
        return sectionPosition < 0;
    }

    /**
     * Pushes the rank list to the adapter, then starts one request per recognised rank and counts
     * them in rankTaskCount. For the default list 4, 2, 5 it starts featured page 1, books and hot
     * comments, so rankTaskCount becomes 3. The previous statuses are cleared after the requests
     * are issued, and the list is kept as mHomeRanks.
     */
    private void setHomeRanks(@NonNull List<BiligameHomeRank> ranks) {
        newGameAdapter.setHomeRanks(ranks);
        rankTaskCount = 0;
        boolean listLoaded = false;
        // The rank type picks the loader and the status id; these ids are the section ids that
        // removeTask uses. Unknown types start no request and are not counted.
        for (BiligameHomeRank rank : ranks) {
            if (rank.type == 8) {
                rankTaskCount++;
                loadHotGames(0);
            } else if (rank.type == 1) {
                rankTaskCount++;
                loadHotStrategies(1);
            } else if (rank.type == 2) {
                rankTaskCount++;
                loadHomeBooks(2);
            } else if (rank.type == 3) {
                rankTaskCount++;
                loadNewGames(3);
            } else if (rank.type == 5) {
                rankTaskCount++;
                loadHotComments(5);
            } else if (rank.type == 6) {
                rankTaskCount++;
                loadTopics(6);
            } else if (rank.type == 7) {
                // Type 7 reports under status id 8, the id that bindDiscoverGame ranks against.
                rankTaskCount++;
                loadSmallGames(8);
            } else if (rank.type == 4 && !listLoaded) {
                rankTaskCount++;
                loadFeaturedContent(4, 1, 10);
                listLoaded = true;
            }
        }
        // The featured list is requested and counted even when the ranks contain no type 4.
        if (!listLoaded) {
            rankTaskCount++;
            loadFeaturedContent(4, 1, 10);
        }
        // Clearing here drops statuses from earlier rounds before updateStatus merges new ones.
        taskStatus.clear();
        this.mHomeRanks = ranks;
    }

    /**
     * Falls back to preferences only while no list has been applied. Without a context, the
     * application from BiliContext is used.
     */
    private List<BiligameHomeRank> getHomeRanks() {
        if (!ListUtils.isListEmpty(this.mHomeRanks)) {
            return this.mHomeRanks;
        } else {
            Context context = getContext();
            return loadCachedRanks(context == null ? BiliContext.getApplication() : context.getApplicationContext());
        }
    }

    /**
     * Reads the JSON saved by HomeRankTask. A missing, empty or unparseable value (its error is
     * logged) yields the default layout of types 4, 2 and 5, so the result is never empty.
     */
    private static List<BiligameHomeRank> loadCachedRanks(@NonNull Context context) {
        List<BiligameHomeRank> ranks = null;
        try {
            SharedPreferences preferences = XprefManager.getSharedPreferences(context, "pref_key_gamecenter");
            String json = preferences.getString("pref_key_gamecenter_featured_config", "");
            if (!TextUtils.isEmpty(json)) {
                ranks = JSON.parseArray(json, BiligameHomeRank.class);
            }
        } catch (Throwable e) {
            BLog.e("NewGameFragment", "parse json error", e);
        }
        if (ListUtils.isListEmpty(ranks)) {
            // An empty parsed list is filled in place rather than replaced.
            ranks = ranks != null ? ranks : new ArrayList<BiligameHomeRank>();
            ranks.add(new BiligameHomeRank(4));
            ranks.add(new BiligameHomeRank(2));
            ranks.add(new BiligameHomeRank(5));
        }
        return ranks;
    }

    /**
     * 记录各请求的加载状态，并据此显示内容、错误页或跳转 H5 首页
     */
    private void updateStatus(int taskType, int status) {
        try {
            // Results that arrive after the fragment is detached or while the activity is dying
            // are dropped.
            if (activityDie() || !isAdded()) {
                return;
            }
            // Merging rule: the first status for an id is stored; a stored failure (1 or 4) is
            // overwritten by any later result; a stored 2 becomes 0 on success; a stored 0 is
            // kept. So a section that succeeded from cache stays successful even if its network
            // call then fails.
            Integer lastStatus = taskStatus.get(taskType);
            if (lastStatus == null) {
                taskStatus.put(taskType, status);
            } else {
                if (lastStatus == 1 || lastStatus == 4) {
                    taskStatus.put(taskType, status);
                } else if (lastStatus == 2 && status == 0) {
                    taskStatus.put(taskType, 0);
                }
            }
            // Any success shows the content at once, even while other sections are still loading.
            if (status == 0 || status == 2) {
                showContent();
                return;
            }
            if (status == 1 || status == 4) {
                // When both the hot games (0) and the featured list (4) have a stored plain
                // failure, the tab gives up: it opens the web game center and finishes the
                // activity. A no-network failure (4) does not trigger this.
                if (status == 1 && (taskType == 0 || taskType == 4)) {
                    final Integer hotGame = taskStatus.get(0);
                    final Integer newGame = taskStatus.get(4);
                    if (hotGame != null && newGame != null && newGame == 1 && hotGame == 1) {
                        try {
                            if (getActivity() != null) {
                                GameNavigator.openGameCenterWeb(getActivity());
                                getActivity().finish();
                            }
                            return;
                        } catch (Throwable t) {
                            // If opening the web page throws, the error is logged and the
                            // error-page check below still runs.
                            ExceptionLogger.logError("NewGameFragment", "open h5", t);
                        }
                    }
                }
                if (taskStatus != null) {
                    final int size = taskStatus.size();
                    // The error page is chosen only after at least rankTaskCount ids have a
                    // status, and only if none of them succeeded.
                    if (size >= rankTaskCount) {
                        boolean none = true;
                        boolean net = true;
                        // none stays true only when every stored status is 4, and net only when
                        // each is 1 or 4. Example with three sections: 4, 4, 4 shows the
                        // no-network message; 4, 1, 4 shows the general network error; any 0 shows
                        // nothing here.
                        for (int i = 0; i < size; i++) {
                            final Integer taskStatus = this.taskStatus.valueAt(i);
                            if (taskStatus == 1) {
                                none = false;
                            } else if (taskStatus != 4) {
                                none = false;
                                net = false;
                            }
                        }
                        if (none) {
                            showError(R.string.biligame_network_none);
                        } else if (net) {
                            showError(R.string.biligame_network_error);
                        }
                    }
                }
                return;
            }
        } catch (Throwable e) {
            // Any exception in the status handling is logged instead of reaching the request
            // callback.
            ExceptionLogger.logError("NewGameFragment", "handleStatus", e);
        }
    }

    /**
     * Hot games: the network result is stored in newGames, and its package names go to
     * handleCacheBatch. A cached result only reports success and is not stored.
     */
    private void loadHotGames(final int statusId) {
        GiftInfosCall call = getApiService().getHotGames();
        // Cached data may be read only while the adapter already has this section (see isMissing).
        call.setCacheReadable(!isMissing(statusId));
        enqueueCall(statusId, call).enqueue(new GameListCallback<List<BiligameHotGame>>() {
            @Override
            public void onSuccess(@NonNull List<BiligameHotGame> data) {
                NewGameFragment.this.newGames = data;
                List<String> pkgList = new ArrayList<>();
                for (BiligameHotGame game : newGames) {
                    pkgList.add(game.androidPkgName);
                }
                GameDownloadManager.getInstance(getContext()).handleCacheBatch(pkgList);
                updateStatus(statusId, 0);
            }

            @Override
            public void onCacheSuccess(@NonNull List<BiligameHotGame> data) {
                updateStatus(statusId, 0);
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure is recorded as 4 when ListUtils.isNoNetworkException recognises a
                // missing network, and as 1 otherwise. The other loaders use the same mapping.
                updateStatus(statusId, ListUtils.isNoNetworkException(t) ? 4 : 1);
            }

            // onHandlerError records nothing, so such an error leaves the section's status unset.
            // The other section loaders behave the same way.
            @Override
            public void onHandlerError(Throwable t) {
            }
        });
    }

    /**
     * Strategies, new games, comments, topics and small games follow one pattern: cache and
     * network data go to the same adapter setter, and each reports status 0.
     */
    private void loadHotStrategies(final int statusId) {
        GiftInfosCall call = getApiService().getHotStrategy();
        call.setCacheReadable(!isMissing(statusId));
        enqueueCall(statusId, call).enqueue(new GameListCallback<List<BiligameHotStrategy>>() {
            @Override
            public void onSuccess(@NonNull List<BiligameHotStrategy> data) {
                newGameAdapter.setHotStrategies(data);
                updateStatus(statusId, 0);
            }

            @Override
            public void onCacheSuccess(@NonNull List<BiligameHotStrategy> data) {
                newGameAdapter.setHotStrategies(data);
                updateStatus(statusId, 0);
            }

            @Override
            public void onFailure(Throwable t) {
                updateStatus(statusId, ListUtils.isNoNetworkException(t) ? 4 : 1);
            }

            @Override
            public void onHandlerError(Throwable t) {
            }
        });
    }

    private void loadHomeBooks(final int statusId) {
        GiftInfosCall call = getApiService().getHomeBook();
        call.setCacheReadable(!isMissing(statusId));
        enqueueCall(statusId, call).enqueue(new GameListCallback<List<BiligameBook>>() {
            @Override
            public void onSuccess(@NonNull List<BiligameBook> data) {
                // The book loader also ends the ApiTime timer started by setRefreshState, whether
                // the result comes from the network, from the cache or is a failure.
                ReportHelper.getInstance(getContext()).endPerformance("ApiTime", FeaturedFragment.class.getName());
                newGameAdapter.setBooks(data);
                updateStatus(statusId, 0);
            }

            @Override
            public void onCacheSuccess(@NonNull List<BiligameBook> data) {
                ReportHelper.getInstance(getContext()).endPerformance("ApiTime", FeaturedFragment.class.getName());
                newGameAdapter.setBooks(data);
                updateStatus(statusId, 0);
            }

            @Override
            public void onFailure(Throwable t) {
                ReportHelper.getInstance(getContext()).endPerformance("ApiTime", FeaturedFragment.class.getName());
                updateStatus(statusId, ListUtils.isNoNetworkException(t) ? 4 : 1);
            }

            @Override
            public void onHandlerError(Throwable t) {
            }
        });
    }

    private void loadNewGames(final int statusId) {
        GiftInfosCall call = getApiService().getHomeNewGame();
        call.setCacheReadable(!isMissing(statusId));
        enqueueCall(statusId, call).enqueue(new GameListCallback<List<BiligameHotGame>>() {
            @Override
            public void onSuccess(@NonNull List<BiligameHotGame> data) {
                newGameAdapter.setNewGames(data);
                updateStatus(statusId, 0);
            }

            @Override
            public void onCacheSuccess(@NonNull List<BiligameHotGame> data) {
                newGameAdapter.setNewGames(data);
                updateStatus(statusId, 0);
            }

            @Override
            public void onFailure(Throwable t) {
                updateStatus(statusId, ListUtils.isNoNetworkException(t) ? 4 : 1);
            }

            @Override
            public void onHandlerError(Throwable t) {
            }
        });
    }

    private void loadHotComments(final int statusId) {
        GiftInfosCall call = getApiService().getHotComments();
        call.setCacheReadable(!isMissing(statusId));
        enqueueCall(statusId, call).enqueue(new GameListCallback<List<BiligameHotComment>>() {
            @Override
            public void onSuccess(@NonNull List<BiligameHotComment> data) {
                newGameAdapter.setHotComments(data);
                updateStatus(statusId, 0);
            }

            @Override
            public void onCacheSuccess(@NonNull List<BiligameHotComment> data) {
                newGameAdapter.setHotComments(data);
                updateStatus(statusId, 0);
            }

            @Override
            public void onFailure(Throwable t) {
                updateStatus(statusId, ListUtils.isNoNetworkException(t) ? 4 : 1);
            }

            @Override
            public void onHandlerError(Throwable t) {
            }
        });
    }

    private void loadTopics(final int statusId) {
        // Topics request page 1 with 20 items, and only the page's list reaches the adapter.
        GiftInfosCall call = getApiService().getTopicList(1, 20);
        call.setCacheReadable(!isMissing(statusId));
        enqueueCall(statusId, call).enqueue(new GameListCallback<BiligamePage<BiligameDiscoverTopic>>() {
            @Override
            public void onSuccess(@NonNull BiligamePage<BiligameDiscoverTopic> data) {
                newGameAdapter.setDiscoverTopics(data.list);
                updateStatus(statusId, 0);
            }

            @Override
            public void onCacheSuccess(@NonNull BiligamePage<BiligameDiscoverTopic> data) {
                newGameAdapter.setDiscoverTopics(data.list);
                updateStatus(statusId, 0);
            }

            @Override
            public void onFailure(Throwable t) {
                updateStatus(statusId, ListUtils.isNoNetworkException(t) ? 4 : 1);
            }

            @Override
            public void onHandlerError(Throwable t) {
            }
        });
    }

    private void loadSmallGames(final int statusId) {
        // Small games request page 1 with 15 items, and only the page's list reaches the adapter.
        GiftInfosCall call = getApiService().getHomeSmallGameList(1, 15);
        call.setCacheReadable(!isMissing(statusId));
        enqueueCall(statusId, call).enqueue(new GameListCallback<BiligamePage<BiligameDiscoverGame>>() {
            @Override
            public void onSuccess(@NonNull BiligamePage<BiligameDiscoverGame> data) {
                newGameAdapter.setDiscoverGames(data.list);
                updateStatus(statusId, 0);
            }

            @Override
            public void onCacheSuccess(@NonNull BiligamePage<BiligameDiscoverGame> data) {
                newGameAdapter.setDiscoverGames(data.list);
                updateStatus(statusId, 0);
            }

            @Override
            public void onFailure(Throwable t) {
                updateStatus(statusId, ListUtils.isNoNetworkException(t) ? 4 : 1);
            }

            @Override
            public void onHandlerError(Throwable t) {
            }
        });
    }

    /**
     * Loads one page of the featured list. Page 1 replaces the adapter content and reports a
     * status; later pages append and only update the load-more footer.
     */
    private void loadFeaturedContent(final int statusId, final int page, final int size) {
        GiftInfosCall call = getApiService().getFeaturedContent(page, size);
        // Cache reads are allowed only for page 1 and only while the section exists. A load-more
        // of page 3, for example, always goes to the network.
        call.setCacheReadable(!(page > 1 || isMissing(statusId)));
        // The call key is statusId + 10000 + page, so each page gets its own key: 10005 for page 1
        // and 10006 for page 2.
        enqueueCall(statusId + 10000 + page, call).enqueue(new GameListCallback<BiligamePage<BiligameHomeContentElement>>() {
            @Override
            public void onSuccess(@NonNull BiligamePage<BiligameHomeContentElement> data) {
                // A reply without a list stops paging and returns before any status is recorded,
                // even for page 1.
                if (data.list == null) {
                    newGameAdapter.showNoMore();
                    return;
                }
                ReportHelper.getInstance(getContext()).endPerformance("ApiTime", FeaturedFragment.class.getName());
                // The server's page number wins when it is positive; otherwise the requested page
                // is used.
                final int currentPage = data.pageNumber > 0 ? data.pageNumber : page;
                // A first page replaces the list unless isCacheDelivered() is true. In that case it goes
                // through the later-page path with false.
                if (currentPage == 1 && !isCacheDelivered()) {
                    newGameAdapter.updateContent(getActivity(), currentPage, data.list, true);
                    nextPage = currentPage + 1;
                } else if (nextPage >= currentPage) {
                    if (nextPage == currentPage) {
                        nextPage = currentPage + 1;
                    }
                    newGameAdapter.updateContent(getActivity(), currentPage, data.list, false);
                } else {
                    return;
                }
                // An empty page marks the end of paging; a non-empty page resets the adapter's
                // footer state.
                if (data.list.isEmpty()) {
                    newGameAdapter.showNoMore();
                } else {
                    // A short first page (fewer than size items, for example 6 of 10) immediately
                    // requests page 2.
                    if (currentPage == 1 && data.list.size() < size) {
                        loadFeaturedContent(statusId, 2, 10);
                    }
                    newGameAdapter.resetState();
                }
                // The status follows the requested page, not the returned one, so only first-page
                // requests feed updateStatus.
                if (page == 1) {
                    updateStatus(statusId, 0);
                }
            }

            @Override
            public void onCacheSuccess(@NonNull BiligamePage<BiligameHomeContentElement> data) {
                // Missing or empty cached lists are ignored, leaving the network reply to decide.
                if (ListUtils.isListEmpty(data.list)) return;
                ReportHelper.getInstance(getContext()).endPerformance("ApiTime", FeaturedFragment.class.getName());
                final int currentPage = data.pageNumber > 0 ? data.pageNumber : page;
                // A cached page 1 always replaces the list, whatever isCacheDelivered() says.
                if (currentPage == 1) {
                    newGameAdapter.updateContent(getActivity(), currentPage, data.list, true);
                    nextPage = currentPage + 1;
                } else if (nextPage >= currentPage) {
                    if (nextPage == currentPage) {
                        nextPage = currentPage + 1;
                    }
                    newGameAdapter.updateContent(getActivity(), currentPage, data.list, false);
                } else {
                    return;
                }
                // Cached pages reset the footer in every case, since empty lists were already
                // filtered out above.
                newGameAdapter.resetState();
                if (page == 1) {
                    updateStatus(statusId, 0);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ReportHelper.getInstance(getContext()).endPerformance("ApiTime", FeaturedFragment.class.getName());
                // Every failure shows the footer's load error, but only a failed first page counts
                // toward the error-page logic.
                newGameAdapter.showLoadError();
                if (page == 1) {
                    updateStatus(statusId, ListUtils.isNoNetworkException(t) ? 4 : 1);
                }
            }

            @Override
            public void onHandlerError(Throwable t) {
                // Handler errors only show the footer's error and record no status.
                newGameAdapter.showLoadError();
            }
        });
    }

    @Override
    public void onSelect(int position) {

    }

    @Override
    public boolean canHandle(int viewType) {
        // This fragment claims no view type.
        return false;
    }

    @Override
    public void onPaySuccess(int gameId, String partnerOrderId, String orderId) {
        // Called by PayDialog after a purchase started from either pay button.
        newGameAdapter.markPurchased(gameId, partnerOrderId, orderId);
    }

    @Override
    public void onPayFailed(int gameId) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onSwitchChanged(boolean connected, final boolean sourceChanged) {
        // On a connection change, the adapter is refreshed only when connected and when the hot
        // games section exists; sourceChanged is not used.
        final int rank = removeTask(0);
        if (connected && newGameAdapter != null && rank >= 0) {
            newGameAdapter.refresh();
        }
    }

    @Override
    public void onCacheRemove(ArrayList<String> list) {
        // There is nothing to prune until loadHotGames has succeeded over the network.
        if (newGames == null) {
            return;
        }
        List<BiligameHotGame> removeList = new ArrayList<>();
        // Compares every removed package name against every hot game, so the cost grows with both
        // list sizes. A game that matches several names is collected more than once, which
        // removeAll tolerates.
        for (String pkgName : list) {
            for (BiligameHotGame newGame : newGames) {
                if (newGame.androidPkgName.equals(pkgName)) {
                    removeList.add(newGame);
                }
            }
        }
        newGames.removeAll(removeList);
        // The adapter receives the list even when nothing matched.
        newGameAdapter.setHotGames(getContext(), newGames);
    }

    /**
     * Fetches the section layout from the server on a background thread and saves it in
     * preferences. Only when it differs from the cached list does it hand the list to the fragment
     * on the main thread.
     */
    static class HomeRankTask extends AsyncTask<Void, Void, List<BiligameHomeRank>> {

        /**
         * A weak reference, so the pending task does not keep a destroyed fragment reachable.
         * getFragment also drops a fragment that is detached or whose activity is dying.
         */
        private WeakReference<NewGameFragment> fragmentRef;

        private HomeRankTask(@NonNull NewGameFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<BiligameHomeRank> doInBackground(Void... params) {
            try {
                // Stops early when cancelled or when the fragment is gone; a fragment without a
                // context also yields null.
                if (isCancelled() || getFragment() == null) {
                    return null;
                }
                try {
                    final Context context = getFragment().getContext();
                    if (context == null) {
                        return null;
                    }
                    final Context appContext = context.getApplicationContext();
                    // execute() runs the request synchronously, which is why it is called here in
                    // doInBackground.
                    Response<BiligameApiResponse<List<BiligameHomeRank>>> response = ApiServiceFactory.createService(BiligameApiService.class).getHomeRank().execute();

                    if (response != null && response.isSuccessful()) {
                        BiligameApiResponse<List<BiligameHomeRank>> body = response.body();
                        if (body != null && body.isSuccess() && !ListUtils.isListEmpty(body.data)) {
                            List<BiligameHomeRank> cache = loadCachedRanks(appContext);
                            // A list equal to the cached one returns null, because setRefreshState
                            // applied the cached layout before starting this task. Only a changed
                            // list is saved and delivered.
                            if (!body.data.equals(cache)) {
                                String json = JSON.toJSONString(body.data);
                                if (!TextUtils.isEmpty(json)) {
                                    SharedPreferences preferences = XprefManager.getSharedPreferences(appContext, "pref_key_gamecenter");
                                    preferences.edit().putString("pref_key_gamecenter_featured_config", json).apply();
                                }
                                // The returned list reaches setHomeRanks, which restarts all
                                // section requests for the new layout.
                                return body.data;
                            }
                        }
                    }
                } catch (IOException e) {
                    ErrorReporter2.report(e);
                } catch (BiliApiParseException e) {
                    ErrorReporter2.report(e);
                }
            } catch (Throwable e) {
                ErrorReporter2.report(e);
            }
            // null covers every other outcome: an unsuccessful response, empty data, unchanged
            // data and reported exceptions.
            return null;
        }

        @Override
        protected void onPostExecute(List<BiligameHomeRank> ranks) {
            // Runs on the main thread, where setHomeRanks and the adapter are updated.
            deliverRanks(ranks);
        }

        protected void deliverRanks(List<BiligameHomeRank> ranks) {
            // Delivery is skipped for cancelled tasks, for null results and for fragments that
            // getFragment rejects.
            if (isCancelled() || ranks == null) return;
            NewGameFragment fragment = getFragment();
            if (fragment != null) {
                fragment.setHomeRanks(ranks);
            }
        }

        NewGameFragment getFragment() {
            if (fragmentRef == null) return null;
            NewGameFragment mFragment = fragmentRef.get();
            // Returns the fragment only while it is added and its activity is not dying.
            return mFragment != null && mFragment.isAdded() && !mFragment.activityDie() ? mFragment : null;
        }

    }
}
