/*
 * Shows one video group as a header describing the group and a paged list of its videos, with
 * swipe-to-refresh and load-more. The group id and type come from the arguments built by
 * newArguments and are read in onSafeCreate. Every setRefreshState call requests the header and
 * page 1, and onLoadMore requests the page held in page. Both requests switch off cache reads and
 * writes, and their callbacks write into the shared AttentionAdapter2, which regroups itself on
 * refresh. Clicks are wired in onViewHolderCreated and read the data each holder stored as its
 * itemView tag.
 */
package com.bilibili.biligame.ui.attention;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import app.player.AppResources6;
import app.player.CallbackViewHolder;
import app.player.GameNavigator;
import app.player.GameStatusUtils;
import app.player.ItemAdapter2;
import app.player.ListUtils;
import tv.danmaku.android.util.StringParseUtils;
import app.player.SafeClickListener;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligamePage;
import com.bilibili.biligame.api.BiligameVideo2;
import com.bilibili.biligame.api.BiligameVideoGroupTop;
import com.bilibili.biligame.api.call.GameListCallback;
import com.bilibili.biligame.api.call.GiftInfosCall;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.LoadMoreAdapter;
import com.bilibili.biligame.widget.SwipeRefreshFragment;

public class AttentionFragment2 extends SwipeRefreshFragment
        implements ItemAdapter2.ItemListener, FragmentContainerActivity.TitleProvider, LoadMoreAdapter.LoadMoreListener {

    private int groupId;
    private int groupType;
    private AttentionAdapter2 adapter;
    /**
     * Number of the next page to request. It advances only after a non-empty page arrives, so
     * after an empty or failed load the next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Sent with every list request; the end-of-list test compares against the pageSize returned in
     * the result, not this field.
     */
    private final int pageSize = 20;


    @NonNull
    @Override
    protected View createContentView(@NonNull LayoutInflater inflater,
                                       @NonNull SwipeRefreshLayout swipeRefreshLayout,
                                       @Nullable Bundle savedInstanceState) {
        RecyclerView list = createRecyclerView(inflater, swipeRefreshLayout, savedInstanceState);
        return list;
    }

    @Override
    protected void onContentViewCreated(@NonNull View contentView, @Nullable Bundle savedInstanceState) {
        setupRecyclerView((RecyclerView) contentView, savedInstanceState);
    }

    /**
     * The keys must match the ones onSafeCreate reads back.
     */
    public static Bundle newArguments(int groupId, int groupType) {
        Bundle args = new Bundle(1);
        args.putInt("key_group_id", groupId);
        args.putInt("key_group_type", groupType);
        return args;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments both values stay 0, and the requests go out with those values.
            groupId = args.getInt("key_group_id");
            groupType = args.getInt("key_group_type");
        }
    }

    @NonNull
    protected RecyclerView createRecyclerView(@NonNull LayoutInflater inflater,
                                              @NonNull SwipeRefreshLayout swipeRefreshLayout,
                                              @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(
                AppResources6.LayoutIds.bili_app_layout_recyclerview, swipeRefreshLayout, false);
        return recyclerView;
    }

    protected void setupRecyclerView(@NonNull RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {

        // Only the first view creation builds the adapter, so a recreated view reattaches the
        // existing adapter and keeps the items already loaded.
        if (adapter == null) {
            adapter = new AttentionAdapter2(getLayoutInflater());
            // The casts select the two setListener overloads, registering this fragment both as
            // LoadMoreListener and as ItemListener.
            adapter.setListener((LoadMoreAdapter.LoadMoreListener) this);
            adapter.setListener((ItemAdapter2.ItemListener) this);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Keeps focus on the RecyclerView itself rather than letting any row take it.
        recyclerView.setDescendantFocusability(android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void setRefreshState(boolean refreshing) {
        super.setRefreshState(refreshing);
        // When refreshing stops, the content view is shown at once; the requests below run in
        // either case.
        if (!refreshing) {
            showContent();
        }

        // Requests the group header alongside the first page.
        onLoadError();

        // The refreshing flag becomes the reset flag: page 1 replaces the list when it is true and
        // is appended when it is false.
        loadPage(refreshing, 1);
    }

    private void onLoadError() {
        GiftInfosCall<BiligameApiResponse<BiligameVideoGroupTop>> gameDetailCall = getApiService().getVideoGroupTop(
                groupId, groupType
        );
        // With cache reads and writes off, each call asks the service afresh; onCacheSuccess does
        // the same work as onSuccess.
        gameDetailCall.setCacheReadable(false);
        gameDetailCall.setCacheWritable(false);
        enqueueCall(100, gameDetailCall)
                .enqueue(new GameListCallback<BiligameVideoGroupTop>() {
                    @Override
                    public void onSuccess(@NonNull BiligameVideoGroupTop game) {
                        showContent();
                        // Assigning topItem and then calling refresh makes onAttachLoadMore add
                        // the one-row header group.
                        adapter.topItem = game;
                        adapter.refresh();
                    }

                    @Override
                    public void onCacheSuccess(@NonNull BiligameVideoGroupTop game) {
                        showContent();
                        adapter.topItem = game;
                        adapter.refresh();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // On failure topItem keeps its previous value, so a failure before any
                        // header has arrived leaves the list without one.
                        showContent();
                    }

                    @Override
                    public void onHandlerError(Throwable t) {
                        showContent();
                    }
                });
    }


    private void loadPage(final boolean reset, final int pageNum) {
        final GiftInfosCall<BiligameApiResponse<BiligamePage<BiligameVideo2>>> mVideoGroupList = getApiService().getVideoGroupList(
                groupId, groupType, pageNum, pageSize
        );
        mVideoGroupList.setCacheReadable(false);
        mVideoGroupList.setCacheWritable(false);
        enqueueCall(101, mVideoGroupList)
                .enqueue(new GameListCallback<BiligamePage<BiligameVideo2>>() {
                    @Override
                    public void onSuccess(@NonNull BiligamePage<BiligameVideo2> result) {
                        showContent();

                        // A page that ListUtils.isListEmpty reports as empty calls showLoadError
                        // and leaves both the items and page untouched.
                        if (ListUtils.isListEmpty(result.list)) {
                            adapter.showLoadError();
                        } else {
                            if (reset) {
                                adapter.setItems(result.list);
                            } else {
                                adapter.appendItems(result.list);
                            }
                            // Example: page 1 succeeds and page becomes 2; onLoadMore then
                            // requests 2, and on success page becomes 3.
                            page = pageNum + 1;
                            // A short page, such as 7 items against a pageSize of 20, calls
                            // showLoadError; a full page of 20 calls resetState instead.
                            if (result.list.size() < result.pageSize) {
                                adapter.showLoadError();
                            } else {
                                adapter.resetState();
                            }
                        }
                    }

                    @Override
                    public void onCacheSuccess(@NonNull BiligamePage<BiligameVideo2> result) {
                        showContent();

                        // Same handling as onSuccess, applied to results reported as coming from
                        // cache.
                        if (ListUtils.isListEmpty(result.list)) {
                            adapter.showLoadError();
                        } else {
                            if (reset) {
                                adapter.setItems(result.list);
                            } else {
                                adapter.appendItems(result.list);
                            }
                            page = pageNum + 1;
                            if (result.list.size() < result.pageSize) {
                                adapter.showLoadError();
                            } else {
                                adapter.resetState();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failed page load leaves the items and page unchanged and puts the
                        // adapter into its retry state.
                        adapter.showRetry();
                        showContent();
                    }

                    @Override
                    public void onHandlerError(Throwable t) {
                        adapter.showRetry();
                        showContent();
                    }
                });

    }

    @Override
    public void onLoadMore() {
        // Always appends; only setRefreshState can replace the list.
        loadPage(false, page);
    }

    @Override
    public void onViewHolderCreated(final CallbackViewHolder holder) {
        // This local variable shares the class name; inside the branch it refers to the cast
        // holder.
        final com.bilibili.biligame.ui.attention.VideoGroupTopHolder VideoGroupTopHolder;
        if (holder instanceof VideoGroupTopHolder) {
            VideoGroupTopHolder = (VideoGroupTopHolder) holder;
            VideoGroupTopHolder.detailText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The tag is the BiligameVideoGroupTop stored by VideoGroupTopHolder.bind; it
                    // stays null until the holder has been bound.
                    final BiligameVideoGroupTop game = (BiligameVideoGroupTop) VideoGroupTopHolder.itemView.getTag();
                    if (game != null) {
                        ReportHelper.getInstance(getContext()).setGaData("1470101").setModule("track-detail").setValue(game.gameBaseId).reportClick();
                        // If gameBaseId does not parse to a positive number, the click is reported
                        // but nothing opens.
                        int id = StringParseUtils.parseInt(game.gameBaseId);
                        if (id > 0) {
                            // The first matching check wins: the source check runs before the
                            // booking-link check, which runs before the special-source link, and
                            // the game detail page opens only when none match.
                            if(GameStatusUtils.isSourceFour(game.source)){
                                GameNavigator.openSmallGameWithFrom(getContext(), id, game.smallGameLink, 66021);
                            }else if(GameStatusUtils.isBookingStatusWithLink(game.status, game.bookingLink)){
                                GameNavigator.openRawUri(getContext(), game.bookingLink);
                            }else if (GameStatusUtils.isSpecialSourceStatus(game.source, game.status)) {
                                GameNavigator.openLink(getContext(), game.link);
                            } else {
                                GameNavigator.openGameDetail(getContext(), id);
                            }
                        }
                    }
                }
            });
        } else if (holder instanceof VideoGroupHolder) {
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // The tag is the BiligameVideo2 stored by VideoGroupHolder.bind; its aid is
                    // reported and then passed as a string to open the video.
                    final BiligameVideo2 video = (BiligameVideo2) holder.itemView.getTag();
                    if (video != null) {
                        ReportHelper.getInstance(getContext()).setGaData("1470102").setModule("track-detail").setValue(video.aid).reportClick();
                        GameNavigator.openVideo(getContext(), String.valueOf(video.aid));
                    }
                }
            });
        }
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        // The title is a fixed string resource, the same for every group.
        return context.getString(AppResources6.StringIds.biligame_video_group);
    }
}
