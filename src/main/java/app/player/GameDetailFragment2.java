/*
 * Shows a game's related live rooms and videos in a two-column grid, loading both lists in rounds
 * that share one AtomicInteger countdown. tryLoad starts a round. loadLiveRooms and loadVideos
 * each report once through finishLoad, and the last report chooses among the error screen, a retry
 * footer, a no-more footer and a reset footer, using the bits gathered in loadFlags. The loading
 * field gates rounds: it is cleared when a round starts and set again when one ends, so a
 * non-reload call does nothing while a round is in flight. Video paging starts in list mode and
 * falls back to a paged request when the first list is short or refused.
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

import com.bilibili.api.ClientIdStore;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.bean.gamedetail.BiligameLiveRoom;
import com.bilibili.biligame.api.bean.gamedetail.BiligameLiveRoomInfo;
import com.bilibili.biligame.api.bean.gamedetail.BiligameVideo;
import com.bilibili.biligame.api.bean.gamedetail.BiligameVideoInfo;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailApiService;
import com.bilibili.biligame.api.bean.gamedetail.GameDetailInfo;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.PageStateListener;
import com.bilibili.biligame.ui.gamedetail.GameDetailPlaceholder;
import com.bilibili.biligame.widget.ContentFragment;
import com.bilibili.biligame.widget.LoadMoreAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 游戏Fragment
 */
public class GameDetailFragment2 extends ContentFragment
        implements ItemAdapter2.ItemListener,
        PageStateListener,
        LoadMoreAdapter.LoadMoreListener {

    /**
     * Holds live rooms and videos for the grid; it is created in setupRecyclerView, so it is null
     * until the view is bound, which reload and finishLoad check for.
     */
    private RelatedContentAdapter adapter;

    /**
     * Game whose id keys every request and click report; read from the arguments in onSafeCreate,
     * and the requests dereference it without a null check.
     */
    private GameDetailInfo gameDetail;

    /**
     * Cleared when tryLoad starts a round, and set again when finishLoad ends one or when tryLoad
     * sends nothing; a non-reload tryLoad runs only while it is true, and it starts false, so only
     * a reload can start the first round.
     */
    private boolean loading;

    /**
     * Next video page to request; reload resets it to 1, and it grows only after a non-empty video
     * page arrives.
     */
    private int page = 1;

    /**
     * Chooses getVideoList over the paged getVideo; onSafeCreate turns it on and loadVideos turns
     * it off, and reload does not turn it back on, so after a fallback every later round uses the
     * paged request.
     */
    private boolean videoListMode = false;

    @Override
    protected void onBindContentView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupRecyclerView((RecyclerView) view, savedInstanceState);
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = inflateRecyclerView(inflater, container, savedInstanceState);
        return recyclerView;
    }

    /**
     * Passes the game through the arguments under key_game_info so onSafeCreate can read it back,
     * also when the framework recreates the fragment from its arguments.
     */
    public static GameDetailFragment2 newInstance(GameDetailInfo gameDetail) {
        GameDetailFragment2 fragment = new GameDetailFragment2();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("key_game_info", gameDetail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isReportEnabled() {
        return false;
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        Bundle args = getArguments();
        videoListMode = true;
        if (args != null) {
            gameDetail = (GameDetailInfo) args.getSerializable("key_game_info");
        }
    }

    protected RecyclerView inflateRecyclerView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return (RecyclerView) inflater.inflate(AppResources6.LayoutIds.bili_app_layout_recyclerview, container, false);
    }

    protected void setupRecyclerView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        // Keeps item views from taking focus, so focus stays with the RecyclerView itself.
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adapter = new RelatedContentAdapter(getLayoutInflater(), gameDetail);
        // The casts pick which setListener overload is called, since the fragment implements both
        // listener types; the load-more listener is set before the adapter is attached, the item
        // listener after resetState.
        adapter.setListener((LoadMoreAdapter.LoadMoreListener) this);
        recyclerView.setAdapter(adapter);
        adapter.resetState();
        adapter.setListener((ItemAdapter2.ItemListener) this);
        // Two columns; the adapter decides for each position whether an item takes one span or
        // both.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GameDetailItemDecoration(recyclerView.getContext(), adapter));
    }

    @Override
    protected void reload() {
        // Clears every flag and counter so the round reloads live rooms (no done bit is left) and
        // page 1 of videos; reload=true lets the round pass the loading gate even while another is
        // in flight.
        hasMore = true;
        if (adapter != null) {
            adapter.resetState();
        }
        page = 1;
        loadFlags = 0;
        tryLoad(true, false);
    }

    @Override
    public void onRetry() {
        super.onRetry();
        showContent();
        reload();
    }

    // error bits, set when a request fails
    private static final short FLAG_LIVE = 0x1;
    private static final short FLAG_VIDEO = 0x2;
    // done bits, set when a request succeeded or returned no data
    private static final short FLAG_LIVE_DONE = 0x100;
    private static final short FLAG_VIDEO_DONE = 0x200;

    /**
     * Error bits sit in the low byte and done bits in the high byte, so finishLoad tests each
     * group with one mask; the live done bit is cleared only by reload, so live rooms are fetched
     * once per reload while videos are fetched every round.
     */
    private short loadFlags = (short) 0;
    /**
     * Whether another video page may exist; each video response sets it and finishLoad reads it to
     * choose the footer.
     */
    private boolean hasMore = true;

    /**
     * Starts a round and returns true if a sent request has yet to report. reload forces the round
     * past the loading gate; loadMore limits videos to the case where no page has arrived yet.
     * Each skipped part counts the shared counter down itself, so the counter still reaches zero
     * once the sent requests report.
     */
    private boolean tryLoad(boolean reload, boolean loadMore) {
        if (reload || loading) {
            loading = false;
            // One count for live rooms and one for videos; each request's callback, or the branch
            // that skips it, takes one off.
            AtomicInteger counter = new AtomicInteger(2);

            // Live rooms load only until they have once succeeded or come back empty; the old
            // error bit is cleared so it cannot count again in this round.
            if ((loadFlags & FLAG_LIVE_DONE) == 0) {
                loadFlags &= ~FLAG_LIVE;
                loadLiveRooms(counter);
            } else {
                counter.decrementAndGet();
            }

            if (loadMore) {
                // Example: with page still 1 and hasMore true, videos are requested; once a first
                // page has arrived page is 2, so this path sends no video request.
                if (hasMore && page <= 1) {
                    loadFlags &= ~FLAG_VIDEO;
                    loadFlags &= ~FLAG_VIDEO_DONE;
                    loadVideos(counter, page);
                } else {
                    counter.decrementAndGet();
                }
            } else {
                loadFlags &= ~FLAG_VIDEO;
                // Both video bits are cleared before each request so finishLoad sees only this
                // round's video outcome.
                loadFlags &= ~FLAG_VIDEO_DONE;
                loadVideos(counter, page);
            }

            // With nothing sent no callback will reach finishLoad, so the gate is reopened here,
            // and false tells onLoadStart not to reset the footer.
            if (counter.get() > 0) {
                return true;
            }
            loading = true;
        }
        return false;
    }

    /**
     * Requests live rooms for the game; on success it stores a non-null list in the adapter and
     * refreshes it, while a missing list leaves the adapter's rooms as they were but still counts
     * as done. Live rooms use task slot 1 and videos slot 2.
     */
    private void loadLiveRooms(final AtomicInteger counter) {
        GameDetailApiService service = ApiServiceFactory.createService(GameDetailApiService.class);
        replaceTask(1, service.getLive(gameDetail.gameBaseId, 1, 2)).enqueue(new ResultCallback<BiligameApiResponse<BiligameLiveRoom>>() {
            @Override
            public void onSuccess(BiligameApiResponse<BiligameLiveRoom> response) {
                if (response != null && response.isSuccess()) {
                    BiligameLiveRoom biligameLiveRoom = response.data;
                    if (biligameLiveRoom != null) {
                        if (biligameLiveRoom.liverooms != null) {
                            adapter.liveRooms = biligameLiveRoom.liverooms;
                            adapter.refresh();
                        }
                    }
                    finishLoad(counter, FLAG_LIVE_DONE);
                } else if (response != null && response.isNoData()) {
                    finishLoad(counter, FLAG_LIVE_DONE);
                } else {
                    finishLoad(counter, FLAG_LIVE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                finishLoad(counter, FLAG_LIVE);
            }
        });
    }

    /**
     * Records one request's outcome and, when the shared count reaches zero, decides what the page
     * shows and reopens the loading gate. A null adapter or counter returns before both, so the
     * count is not decremented and loading stays cleared.
     */
    private void finishLoad(AtomicInteger counter, short flag) {
        if (adapter == null || counter == null) {
            return;
        }
        loadFlags |= flag;
        if (counter.decrementAndGet() <= 0) {
            // The error screen shows only when both requests failed and no done bit is set.
            // Example: a failed live request and a failed video request give 0x3, so the error
            // screen shows; live done from an earlier round plus a failed video give 0x102, so the
            // retry footer shows instead.
            boolean error = (loadFlags & (FLAG_LIVE | FLAG_VIDEO)) == (FLAG_LIVE | FLAG_VIDEO)
                    && ((loadFlags & ~(FLAG_LIVE | FLAG_VIDEO)) == 0);
            if (error) {
                showError(AppResources6.StringIds.biligame_network_error);
            } else {
                // Both done, e.g. 0x300: the footer shows no-more once hasMore is false, otherwise
                // it is reset so paging can go on.
                if ((loadFlags & (FLAG_LIVE_DONE | FLAG_VIDEO_DONE)) == (FLAG_LIVE_DONE | FLAG_VIDEO_DONE)) {
                    if (!hasMore) {
                        adapter.showNoMore();
                    } else {
                        adapter.resetState();
                    }
                } else {
                    adapter.showRetry();
                }
            }
            loading = true;
        }
    }

    /**
     * Requests one page of videos into the adapter and reports through finishLoad. When list mode
     * gives way it calls itself in paged mode with the same counter and page, and only that call
     * reports, so the counter is still decremented just once.
     */
    private void loadVideos(final AtomicInteger counter, final int pageIndex) {
        // A null client id is sent as an empty string.
        String clientIdtr = ClientIdStore.getClientId();


        if (videoListMode) {
            // List mode sends no page number; the page only sets sort, 1 for the first page and 0
            // for later ones.
            int sort = 1;
            if (pageIndex > 1) {
                sort = 0;
            }
            GameDetailApiService service = ApiServiceFactory.createService(GameDetailApiService.class);
            replaceTask(2, service.getVideoList(gameDetail.gameBaseId, clientIdtr == null ? "" : clientIdtr, 1002, sort)).enqueue(new ResultCallback<BiligameApiResponse<List<BiligameVideoInfo>>>() {
                @Override
                public void onSuccess(BiligameApiResponse<List<BiligameVideoInfo>> response) {
                    if (response != null && response.isSuccess()) {

                        int posCount = 0;
                        if (response.data != null) {
                            posCount = response.data.size();
                        }

                        // A first list of five or fewer items, empty included, is dropped and page
                        // 1 is fetched again with the paged request; e.g. 3 items switch modes
                        // while 6 are kept. So the empty branch below is reached only for later
                        // pages.
                        if (pageIndex == 1 && posCount <= 5) {
                            videoListMode = false;
                            loadVideos(counter, pageIndex);
                            return;
                        }
                        if (!ListUtils.isListEmpty(response.data)) {
                            page++;
                            adapter.setVideos(response.data, pageIndex);
                            // In list mode any non-empty page leaves paging open.
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        finishLoad(counter, FLAG_VIDEO_DONE);
                    } else if (response != null && response.code == -703) {
                        // Code -703 on the first page also falls back to paged mode; on a later
                        // page it ends paging and counts as done.
                        if (pageIndex == 1) {
                            videoListMode = false;
                            loadVideos(counter, pageIndex);
                        } else {
                            hasMore = false;
                            finishLoad(counter, FLAG_VIDEO_DONE);
                        }
                    } else {
                        finishLoad(counter, FLAG_VIDEO);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    finishLoad(counter, FLAG_VIDEO);
                }
            });
        } else {
            GameDetailApiService service = ApiServiceFactory.createService(GameDetailApiService.class);
            // Paged mode asks for 20 videos per page.
            replaceTask(2, service.getVideo(gameDetail.gameBaseId, pageIndex, 20)).enqueue(new ResultCallback<BiligameApiResponse<BiligameVideo>>() {
                @Override
                public void onSuccess(BiligameApiResponse<BiligameVideo> response) {
                    if (response != null && response.isSuccess()) {
                        BiligameVideo biligameVideo = response.data;
                        if (biligameVideo != null && !ListUtils.isListEmpty(biligameVideo.videoList)) {
                            page++;
                            adapter.setVideos(biligameVideo.videoList, pageIndex);
                            // Only a full page suggests more: 20 items keep hasMore true, 13 items
                            // set it false.
                            hasMore = biligameVideo.videoList.size() == 20;
                        } else {
                            hasMore = false;
                        }
                        finishLoad(counter, FLAG_VIDEO_DONE);
                    } else if (response != null && response.code == -703) {
                        // Code -703 here ends paging and counts as done, not as an error.
                        hasMore = false;
                        finishLoad(counter, FLAG_VIDEO_DONE);
                    } else {
                        finishLoad(counter, FLAG_VIDEO);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    finishLoad(counter, FLAG_VIDEO);
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        tryLoad(false, false);
    }

    @Override
    public void onViewHolderCreated(CallbackViewHolder viewHolder) {
        if (viewHolder instanceof LiveRoomViewHolder) {
            ((LiveRoomViewHolder) viewHolder).itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    super.onThrottledClick(view);
                    BiligameLiveRoomInfo liveRoom = (BiligameLiveRoomInfo) ListUtils.cast(view.getTag());
                    if (liveRoom != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1100702")
                                .setModule("track-live")
                                .setValue(String.valueOf(gameDetail.gameBaseId))
                                .reportClick();
                        GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                        GameNavigator.openLive(getContext(), liveRoom.roomId);
                    }
                }
            });
        } else if (viewHolder instanceof VideoViewHolder2) {
            ((VideoViewHolder2) viewHolder).itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    super.onThrottledClick(view);
                    BiligameVideoInfo videoInfo = (BiligameVideoInfo) ListUtils.cast(view.getTag());
                    if (videoInfo != null) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1100801")
                                .setModule("track-video")
                                .setValue(String.valueOf(gameDetail.gameBaseId))
                                .reportClick();
                        GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                        GameNavigator.openRelatedVideo(getContext(), videoInfo.aid, true);
                    }
                }
            });
        } else if (viewHolder instanceof RelatedTitleViewHolder) {
            final RelatedTitleViewHolder holder = (RelatedTitleViewHolder) viewHolder;
            holder.moreButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    super.onThrottledClick(view);
                    // Only a title holder whose view type is 11 acts on its more button, opening
                    // the game's live list.
                    if (holder.getItemViewType() == 11) {
                        ReportHelper.getInstance(getContext())
                                .setGaData("1100701")
                                .setModule("track-live")
                                .setValue(String.valueOf(gameDetail.gameBaseId))
                                .reportClick();
                        GlobalEventBus.getInstance().post(new GameDetailPlaceholder());
                        GameNavigator.openLiveList(view.getContext(), String.valueOf(gameDetail.gameBaseId));
                    }
                }
            });
        }
    }

    @Override
    public void onLoadStart() {
        if (adapter != null) {
            if (tryLoad(false, true)) {
                showContent();
                adapter.resetState();
            }
        }
        if (getContentView() != null) {
            ((RecyclerView) getContentView()).scrollToPosition(0);
        }
    }

    @Override
    public void onLoadError() {

    }

    @Override
    public void onLoadFinish() {
        // Returns the list to its top once loading finishes.
        if (getContentView() != null) {
            ((RecyclerView) getContentView()).scrollToPosition(0);
        }
    }
}
