/*
 * Shows ranked clip videos for one tag at a time and drives a single player container that floats
 * over the video list at the card being auto-played. onViewCreated sets up the views and calls
 * loadTags; a successful tag load picks a tag and calls loadTops, which fetches pages keyed by
 * nextOffset. Refresh and tag changes clear nextOffset and run loadTags again, so the next
 * loadTops replaces the list instead of appending. The scroll listener records visible positions
 * and moves the container with syncContainerTo while scrolling. When scrolling settles, autoPlayAt
 * chooses the card to play, and loadMoreIfNeeded asks for the next page near the end. Tapping a
 * card opens the detail screen with a window of items, and its result restores the playback
 * position.
 */
package com.bilibili.bplus.clipvideo.ui.tops;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.player.ClipVideoResources;
import app.player.AutoPlaySettings;
import app.player.Callbacks;
import app.player.ActionItems;
import com.bilibili.lib.ui.BaseFragment;
import app.player.ClipActionPresenter;
import app.player.ClipEventReporter;
import app.player.ClipNavigation;
import app.player.ClipPlayManager;
import app.player.ClipReportCallback;
import app.player.ClipReportDialogFragment;
import app.player.ClipTopsSource;
import app.player.AccountLoginHelper;
import app.player.EventTracker2;
import app.player.PlayerEventListener2;
import app.player.PlayerHelper;
import app.player.ThemeManager;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.base.BiliContext;
import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoTags;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoTops;
import com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity;
import com.bilibili.bplus.clipvideo.ui.tags.ClipVideoTagActivity;
import com.bilibili.bplus.clipvideo.ui.widget.card.ClipVideoCardHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.TagsView;

/**
 * Also acts as the swipe-to-refresh listener, the click listener of the horizontal tag strip, and
 * the receiver of Callbacks.IndexListener results such as item removal and toast messages.
 */
public class ClipVideoTopsFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        Callbacks.IndexListener,
        TopTagAdapter.OnTagClickListener {

    /**
     * Videos of the current tag. The first page replaces this reference with the response list;
     * later pages are appended to it with addAll, and the whole list is then passed to the
     * adapter.
     */
    private List<ClipVideoItem> videos;
    /**
     * Copied from the last page response; loadMoreIfNeeded stops requesting pages once it is
     * false.
     */
    private boolean hasMore;
    /**
     * Set to true before a page request and back to false in its callbacks, so scrolling does not
     * fire overlapping loadTops calls.
     */
    private boolean loadingMore;

    ClipPlayManager playerManager;
    AutoPlaySettings playbackChecker;

    private CardListener cardListener = new CardListener();

    private SwipeRefreshLayout refreshLayout;
    private View contentView;
    private RecyclerView videoList;
    private RecyclerView tagsList;
    private View tagsBar;
    private LoadingImageView loadingView;

    private ClipVideoListAdapter videoAdapter;
    private LinearLayoutManager videoLayoutManager;
    private TopTagAdapter tagsAdapter;

    private TagsView tagsView;
    private TagsView.TagsAdapter tagsViewAdapter;

    /**
     * The one view hosting the player. It is never added to the list; its translationY is moved to
     * sit over the playing card's video area.
     */
    ViewGroup videoContainer;

    /**
     * Index into tagNames of the selected tag. It is saved across recreation and kept in step with
     * both the horizontal strip and the expanded TagsView.
     */
    protected int selectedPosition;
    /**
     * True only when selectedPosition came from saved state, so loadTags can keep it instead of
     * applying the default tag.
     */
    private boolean positionRestored;
    private List<String> tagNames;

    /**
     * Index in videos of the card the player is bound to. The scroll logic compares it with
     * candidate positions to decide when to switch cards.
     */
    private int currentIndex;
    /**
     * 16:9 height derived from the container width in onGlobalLayout. halfCoverHeight is the
     * visibility threshold used for auto-play and pausing.
     */
    private int coverHeight;
    private int halfCoverHeight;

    /**
     * Filled in onScrolled with the layout manager's attached child count.
     */
    private int firstVisiblePos;
    /**
     * Filled in onScrolled with the adapter's total item count; loadMoreIfNeeded measures the
     * distance to the end against it.
     */
    private int lastVisiblePos;
    /**
     * Filled with findFirstVisibleItemPosition, so it can point at a partly visible card;
     * autoPlayAt starts its downward search here.
     */
    private int firstFullyVisiblePos;
    private int lastFullyVisiblePos;
    /**
     * Last state passed to onScrollStateChanged. autoPlayAt acts only when it is IDLE, and
     * syncContainerTo acts only when it is not.
     */
    private int scrollState;
    private int lastPlayedIndex;

    /**
     * Tag whose videos are listed. While it is empty, loadTags chooses a default tag; once set, a
     * refresh keeps it.
     */
    private String currentTag;
    /**
     * Paging cursor from the last response. An empty value tells loadTops that the next response
     * is a first page that replaces the list.
     */
    private String nextOffset;
    /**
     * Compared with each card's author uid in onActionSelected to choose between owner actions
     * (delete) and visitor actions (report).
     */
    private long currentUserMid;

    private ClipActionPresenter actionPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionPresenter = new ClipActionPresenter(this);
        // The saved index is read back here, before the views exist, so initTagsList can scroll
        // the strip to it.
        selectedPosition = savedInstanceState != null ? savedInstanceState.getInt("selectedPosition") : 0;
        positionRestored = savedInstanceState != null && savedInstanceState.containsKey("selectedPosition");
        playbackChecker = AutoPlaySettings.getInstance();
        // The listener below receives numeric player event codes; only the four handled cases have
        // any effect.
        playerManager = ClipPlayManager.create(getChildFragmentManager(),
                new PlayerEventListener2() {
                    @Override
                    public void onEvent(final int type, Object... extra) {
                        switch (type) {
                            case 11:
                                if (extra != null && extra.length > 0) {
                                    // extra[0] must be a boxed Long, or this cast throws
                                    // ClassCastException.
                                    long mid = (long) extra[0];
                                    for (ClipVideoItem item : videos){
                                        if (item.mClipVideo.mId == mid){
                                            // Uses the matching item's own position in the list.
                                            playVideo(item, videos.indexOf(item));
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 209:
                                PlayerHelper.initialize(BiliContext.getApplication());
                                break;
                            case 1033:
                                if (videoAdapter != null) {
                                    // Marks the card at currentIndex as selected again in the
                                    // adapter.
                                    videoAdapter.setSelectedPosition(currentIndex);
                                }
                                break;
                            case 26:
                                playerManager.resume();
                                break;
                        }
                    }
                }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedPosition", selectedPosition);
        // Saves whether the expanded tag overlay was showing, using the same visibility test as
        // isTagsVisible.
        outState.putBoolean("showTags", isTagsVisible());
    }

    private boolean isTagsVisible(){
        return contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ClipVideoResources.LayoutIds.bili_clip_video_fragment_subcategory, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews(view);
        // Read once per view creation; a later account switch is not seen until the view is
        // created again.
        currentUserMid = BiliAccount.getInstance(getApplicationContext()).getMid();
        // Starts the load chain: tags first, then the first page of videos for the chosen tag.
        loadTags();
    }

    /**
     * The order matters only in that initVideoContainer registers the layout callback that later
     * creates the video adapter; refreshLayout must exist before loadTags runs.
     */
    private void initViews(View view){
        refreshLayout = (SwipeRefreshLayout) view.findViewById(ClipVideoResources.ViewIds.swipe_refresh);
        refreshLayout.setColorSchemeColors(ThemeManager.getStyleId());

        refreshLayout.setOnRefreshListener(this);
        loadingView = (LoadingImageView) view.findViewById(ClipVideoResources.ViewIds.loading);

        initTagsList(view);
        initTagsView(view);
        initVideoContainer(view);
    }

    /**
     * Syncs the overlay's highlighted tag with selectedPosition before showing it, because the
     * strip may have changed the selection since it was last shown.
     */
    public void showTags(){
        if (contentView != null && tagsView != null){
            contentView.setVisibility(View.VISIBLE);
            tagsView.setSelectedPosition(selectedPosition);
        }
    }

    public void hideTags(){
        // No null check, unlike showTags; it is reached only from listeners registered after
        // contentView is assigned.
        contentView.setVisibility(View.GONE);
    }

    /**
     * Handles a pick from the expanded TagsView. An index of -1 means no tag was picked and does
     * nothing.
     */
    private void selectTag(int position){
        if (position != -1){
            tagsAdapter.setSelectedIndex(position);
            tagsList.smoothScrollToPosition(position);
            if (selectedPosition != position){
                selectedPosition = position;
            }
            // If the index is outside tagNames, currentTag keeps its old value, and that old tag
            // is reported and reloaded.
            if (position >=0 && position < tagNames.size()){
                currentTag = tagNames.get(position);
            }
            ClipEventReporter.report("vc_rank", "", currentTag);
            reloadVideos();
        }
    }

    private void initTagsView(View view){
        // tagNames can still be null here on first creation; the items are supplied with setItems
        // once loadTags succeeds.
        tagsViewAdapter = new TagsView.ObjectTagsAdapter(tagNames);
        contentView = view.findViewById(ClipVideoResources.ViewIds.content);
        tagsView = (TagsView) view.findViewById(ClipVideoResources.ViewIds.tags_vertical);

        if (ThemeManager.isNightMode()){
            ThemeUtils.tint(tagsView.getCollapseIcon(), getResources().getColor(ClipVideoResources.ColorIds.gray));
        }

        // The same listener is set on the collapse icon and on the overlay's background, so
        // tapping outside the tags also closes it.
        TagsView.OnCollapseClickListener collapseListener = new TagsView.OnCollapseClickListener() {
            @Override
            public void onClick(View v) {
                hideTags();
            }
        };
        tagsView.setOnCollapseClickListener(collapseListener);
        contentView.setOnClickListener(collapseListener);
        tagsView.setOnTagSelectedListener(new TagsView.OnTagSelectedListener() {
            @Override
            public void onTagSelected(TagsView tagsView, int position) {
                hideTags();
                // Hides the overlay before reloading, so the refresh spinner and the list are
                // visible during the reload.
                selectTag(position);
            }
        });

        ImageView moreIcon = (ImageView) view.findViewById(ClipVideoResources.ViewIds.more);
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTags();
            }
        });

        if (ThemeManager.isNightMode()){
            ThemeUtils.tint(moreIcon.getDrawable(), getResources().getColor(ClipVideoResources.ColorIds.gray));
        }
    }

    private void initTagsList(View view){
        tagsBar = view.findViewById(ClipVideoResources.ViewIds.tags_bar);
        // The vertical video list is looked up here too, although its adapter is attached later in
        // initVideoList.
        videoList = (RecyclerView) view.findViewById(ClipVideoResources.ViewIds.recycler);
        tagsList = (RecyclerView) view.findViewById(ClipVideoResources.ViewIds.tags);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setRecycleChildrenOnDetach(true);
        layoutManager.setItemPrefetchEnabled(true);

        tagsAdapter = new TopTagAdapter();
        tagsAdapter.setListener(this);

        tagsList.setLayoutManager(layoutManager);
        tagsList.setAdapter(tagsAdapter);
        tagsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Puts half the spacing on each side of inner items and none on the outer edges.
                // With spacing 8px, the first item gets 0/4, middle items 4/4 and the last item
                // 4/0, so every gap between neighbours is 8px.
                int spacing = view.getResources().getDimensionPixelSize(ClipVideoResources.DimenIds.item_spacing);
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    outRect.left = 0;
                    outRect.right = spacing / 2;
                } else if (position == state.getItemCount() - 1) {
                    outRect.right = 0;
                    outRect.left = spacing / 2;
                } else {
                    outRect.left = spacing / 2;
                    outRect.right = spacing / 2;
                }
            }
        });
        tagsList.setHasFixedSize(true);
        // Restores the strip's scroll position after recreation; index 0 needs no scroll.
        if (selectedPosition > 0){
            layoutManager.scrollToPosition(selectedPosition);
        }
    }

    /**
     * Runs only once per adapter. It is reached from the first layout pass and, as a fallback,
     * from loadTops if the adapter does not exist yet; card height comes from coverHeight at that
     * moment.
     */
    private void initVideoList(){
        if (videoAdapter == null){
            videoAdapter = new ClipVideoListAdapter(getContext());
            videoAdapter.setCardMode(coverHeight);
            videoAdapter.setCardListener(cardListener);

            videoLayoutManager = new LinearLayoutManager(getContext());
            videoLayoutManager.setOrientation(RecyclerView.VERTICAL);
            videoList.setLayoutManager(videoLayoutManager);
            videoList.setAdapter(videoAdapter);
            videoList.addOnScrollListener(new ImageScrollListener());
            videoList.addOnScrollListener(scrollListener);
        }
    }

    private void initVideoContainer(View view){
        videoContainer = (ViewGroup) view.findViewById(ClipVideoResources.ViewIds.video_container);
        // The container's width is only known after layout, so the 16:9 height and the video
        // adapter are set up from here.
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    // On API 16 and later the listener removes itself, so this runs once. On older
                    // versions it stays registered and runs on every layout pass, but
                    // initVideoList's null check keeps the adapter from being created twice.
                    videoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Integer arithmetic: a width of 1080 gives 9720 / 16 = 607, and halfCoverHeight
                // 303.
                coverHeight = videoContainer.getWidth() * 9 / 16;
                halfCoverHeight = coverHeight / 2;

                videoContainer.getLayoutParams().height = coverHeight;
                videoContainer.requestLayout();

                initVideoList();
            }
        });

        // The same view is passed for both containers the manager takes.
        playerManager.setContainers(videoContainer, videoContainer);
    }

    private void loadTags(){
        // Turns on the spinner for the first load and for loads not started by a swipe. A swipe
        // refresh has already turned it on.
        if (!refreshLayout.isRefreshing()){
            refreshLayout.setRefreshing(true);
        }
        ClipVideoPlayerApiClient.getInstance()
                .loadRankTopTags(new ApiCallback<ClipVideoTags>() {

                    @Override
                    public void onSuccess(@Nullable ClipVideoTags clipVideoTags) {
                        // Only a non-null, non-empty tag list counts as success; anything else
                        // falls to the else branch below.
                        if (clipVideoTags != null
                            && clipVideoTags.mTagList != null
                            && !clipVideoTags.mTagList.isEmpty()){

                            if (!tagsBar.isShown()){
                                tagsBar.setVisibility(View.VISIBLE);
                            }
                            // Keeps a reference to the response list, shared by the strip adapter,
                            // the overlay adapter and selectTag's bounds check.
                            tagNames = clipVideoTags.mTagList;
                            tagsAdapter.setTags(clipVideoTags.mTagList);
                            tagsViewAdapter.setItems(clipVideoTags.mTagList);
                            tagsView.setTagsAdapter(tagsViewAdapter);

                            // With no tag chosen yet, a restored position is kept. Otherwise index 1
                            // is the default selection, or index 0 when there is only one tag.
                            if (TextUtils.isEmpty(currentTag)){
                                // With no restored state and 5 tags, the index becomes 1. With 1
                                // tag it becomes min(1, 0) = 0. A restored index of 7 with only 5
                                // tags is also reset to 1.
                                if (!positionRestored || selectedPosition >= tagNames.size()){
                                    selectedPosition = Math.min(1, tagNames.size() - 1);
                                }
                                currentTag = tagNames.get(selectedPosition);
                                tagsAdapter.setSelectedIndex(selectedPosition);
                                tagsView.setSelectedPosition(selectedPosition);
                            }
                            ClipEventReporter.report("vc_rank", "", currentTag);
                            // Called on every successful tag load. After a refresh nextOffset is
                            // "", so the first page of currentTag replaces the list.
                            loadTops();
                        } else {
                            refreshLayout.setRefreshing(false);
                            // An empty response leaves previously loaded tags in place; the empty
                            // view appears only when the strip has never had tags.
                            if (tagsAdapter.getItemCount() == 0){
                                showEmpty();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        refreshLayout.setRefreshing(false);
                        if (tagsAdapter.getItemCount() == 0){
                            tagsBar.setVisibility(View.GONE);
                            contentView.setVisibility(View.GONE);
                            showLoading();
                        }
                    }

                    @Override
                    public boolean isCancel() {
                        // Lets the API client drop the callback once the hosting activity is gone,
                        // so none of the view work below runs on a dead screen.
                        return activityDie();
                    }
                });
    }

    private void loadTops(){
        loadingMore = true;
        // Without tags there is no currentTag to query, so no request is made.
        if (tagNames != null && !tagNames.isEmpty()){
            ClipVideoPlayerApiClient.getInstance()
                    .loadRankVideoList(currentTag,
                            nextOffset,
                            10, 1, 1,
                            new ApiCallback<ClipVideoTops>() {
                        @Override
                        public void onSuccess(@Nullable ClipVideoTops data) {
                            loadingMore = false;
                            refreshLayout.setRefreshing(false);
                            hideLoading();

                            if (data != null){
                                if (refreshLayout.isRefreshing()){
                                    refreshLayout.setRefreshing(false);
                                }
                                hasMore = data.mHasMore;
                                // An empty offset means a first page, from the initial load, a
                                // refresh or a tag change; a non-empty one means a page to append.
                                if (TextUtils.isEmpty(nextOffset)){
                                    // Refresh
                                    videos = data.mVideoList;
                                    if (videoAdapter == null){
                                        initVideoList();
                                    }
                                    // The adapter count is checked before setItems below, so a
                                    // zero here means nothing has been shown yet. An empty first
                                    // page then shows the empty view and returns before nextOffset
                                    // and the adapter are updated.
                                    if (videoAdapter.getItemCount() == 0){
                                        loadingView.hideAll();
                                        if (videos == null || videos.isEmpty()){
                                            showEmpty();
                                            return;
                                        }
                                    }

                                    // The delay lets the list lay out the new items before
                                    // resetToFirst looks up the holder at position 0 and places
                                    // the player over it.
                                    videoList.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            resetToFirst();
                                        }
                                    }, 200);
                                } else if (videos != null && videos.size() > 0){
                                    // An appended page is kept only when a list already exists;
                                    // with a null or empty list the page is discarded, though
                                    // nextOffset still advances below.
                                    videos.addAll(data.mVideoList);
                                }

                                nextOffset = data.mNextOffset;
                                // The adapter always gets the full accumulated list, not just the
                                // new page.
                                videoAdapter.setItems(videos);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            loadingMore = false;
                            refreshLayout.setRefreshing(false);

                            // The error view replaces the list only when nothing is shown; a
                            // failed next page leaves the current items in place.
                            if (videoAdapter.getItemCount() == 0){
                                loadingView.showLoadError();
                            }

                            if (throwable instanceof BiliApiException){
                                BiliApiException exception = (BiliApiException) throwable;
                            }
                        }

                        @Override
                        public boolean isCancel() {
                            return activityDie();
                        }
                    });
        }
    }

    @Override
    public void onTagClick(int position, String tag) {
        if (position != -1){
            selectedPosition = position;
            tagsAdapter.setSelectedIndex(position);
            tagsList.smoothScrollToPosition(position);

            currentTag = tag;
            ClipEventReporter.report("vc_rank", "", currentTag);
            reloadVideos();
        }
    }

    public void reloadVideos(){
        if (videoList != null){
            // Clears the cards and frees the player before the reload, so no stale card or video
            // stays visible while the new tag loads.
            videoAdapter.setItems((List<ClipVideoItem>) null);
            playerManager.release();

            videoAdapter.clearSelection(currentIndex);

            // After 200 ms the list scrolls to the top and onRefresh runs with the spinner on.
            // onRefresh then reloads tags and the first page for the new currentTag.
            videoList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoList.scrollToPosition(0);
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            }, 200);
        }
    }

    @Override
    public void onRefresh() {
        // Also reached from the swipe gesture. Releasing the player and clearing the highlight
        // first keeps a card from staying marked as playing across the reload.
        playerManager.release();
        videoAdapter.clearSelection(currentIndex);

        // With no cards listed, the swipe spinner is swapped for the full-screen loading view.
        if (videoAdapter != null && videoAdapter.getItemCount() == 0){
            refreshLayout.setRefreshing(false);
            loadingView.showLoading();
        }

        loadingMore = true;
        // Makes the next loadTops treat its response as a first page that replaces the list.
        nextOffset = "";

        // Tags are reloaded as well. currentTag is non-empty by now, so loadTags keeps the current
        // tag rather than picking a default.
        loadTags();
    }

    /**
     * Type 0 cards open the detail screen and type 1 cards open the author's space; any other type
     * does nothing.
     */
    private void playVideo(ClipVideoItem item, int position){
        if (item.mClipVideo.mType == 0){
            playerManager.pause();
            lastPlayedIndex = position;
            int size = videos.size();
            int showIndex;
            // Pass at most ten items, ending with the clicked one
            ArrayList<ClipVideoItem> adaptVideoItems = new ArrayList<>();
            // With 10 or fewer videos, the whole list is passed, including items after the clicked
            // one, and showIndex equals position.
            if (size <= 10){
                adaptVideoItems.addAll(videos);
                showIndex = position;
            } else {
                // With 30 videos and position 15, subList(6, 16) passes items 6 to 15 and
                // showIndex is 9. With position 4, subList(0, 5) passes items 0 to 4 and showIndex
                // is 4.
                if (position >= 9){
                    adaptVideoItems.addAll(videos.subList(position - 9, position + 1));
                    showIndex = 9;
                } else {
                    adaptVideoItems.addAll(videos.subList(0, position + 1));
                    showIndex = position;
                }
            }

            tv.danmaku.videoplayer.core.common.AudioFocusManager.getInstance().removeListener(ClipPlayManager.getInstance().getAudioFocusListener());
            tv.danmaku.videoplayer.core.common.AudioFocusManager.getInstance().setListener(ClipPlayManager.getInstance().getAudioFocusListener(), true);
            Intent intent = ClipDetailActivity.createIntent(getActivity());
            // The offset, hasMore and tag are passed along so the detail screen can carry on
            // paging the same ranking.
            ClipTopsSource.putTopsArgs(intent, adaptVideoItems, showIndex, nextOffset, hasMore, currentTag);
            // Request code 101 is the one onActivityResult checks for.
            startActivityForResult(intent, 101);
        } else if (item.mClipVideo.mType == 1){
            EventTracker2.track("homepage_h5_click");
            ClipNavigation.openAuthorSpace(getActivity(), item.mClipUser.mUid, item.mClipUser.mName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode){
            if (data != null && 101 == requestCode){
                // currentIndex must still be a valid index; otherwise the result is ignored and
                // nothing resumes.
                if (videos != null && videos.size() > currentIndex){
                    int videoId = data.getIntExtra("clip_videoId", 0);
                    data.getIntExtra("clip_videoState", 0);
                    int position = data.getIntExtra("clip_videoProgress", 0);
                    ClipVideoItem item = videos.get(currentIndex);
                    // The returned progress is applied only when the returned id matches the card
                    // at currentIndex; any other card restarts from 0 before playCurrent binds it.
                    if (item.mClipVideo.mId == videoId && position >= 0){
                        item.mSeekedPostion = position;
                    } else {
                        item.mSeekedPostion = 0;
                    }
                    playCurrent();
                }
            }
        }
    }

    /**
     * Receives the callbacks of each video card holder. The position arguments are adapter
     * positions, used as indexes into videos.
     */
    public class CardListener implements ClipVideoCardHolder.CardActionListener {

        @Override
        public boolean onVideoTouch(MotionEvent event, int position) {
            // Forwards the card's touch events to the floating player container, which is not a
            // child of the card, so the player gets the gestures made over it.
            return videoContainer.dispatchTouchEvent(event);
        }

        @Override
        public void onVideoClick(ClipVideoItem target, int position) {
            // If this card's player is already in fullscreen, the clip is restarted in place from
            // 0 instead of opening the detail screen.
            if (playerManager.hasPlayer()
                    && currentIndex == position
                    && playerManager.isFullscreen()) {
                target.mSeekedPostion = 0;
                ClipVideoItem latest = videos.get(position);
                if (latest != null) {
                    playerManager.setClip(latest);
                }
            } else {
                playVideo(target, position);
            }
        }

        @Override
        public void onUserClick(ClipUser user, int position) {
            if (user != null){
                EventTracker2.track("follow_page_personal_info_click");
                ClipNavigation.openAuthorSpace(getActivity(), user.mUid, user.mName);
            }
        }

        @Override
        public void onTagClick(ClipVideo clipVideo, String tag) {
            // Only tags longer than two characters open the tag page; for example "ab" is ignored.
            if (!TextUtils.isEmpty(tag) && tag.length() > 2){
                Intent intent = ClipVideoTagActivity.createIntent(getActivity(), tag);
                startActivity(intent);
            }
        }

        @Override
        public void onIntroClick(ClipVideoItem target, int position) {
            playVideo(target, position);
        }

        @Override
        public void onActionSelected(final long videoId, int action, final int position) {
            ClipVideoItem item = videoAdapter.getItem(position);
            // The item is fetched from the adapter by position; missing items or items without
            // user or video data are ignored.
            if (item != null && item.mClipUser != null && item.mClipVideo != null){
                // The author of the card gets delete as the extra action; everyone else gets
                // report. Both can change the favorite.
                if (item.mClipUser.mUid == currentUserMid){
                    if (action == ActionItems.favorite || action == ActionItems.unfavorite){
                        // A user who is not logged in is always treated as not having favorited,
                        // so the request sent is "add".
                        final boolean isFav = AccountLoginHelper.isLoggedIn(getContext()) && item.mClipVideo.isFav;
                        actionPresenter.updateFavorite(videoId,
                                isFav ? "cancel" : "add",
                                item.mClipVideo);
                    } else if (action == ActionItems.delete){
                        confirmDelete(videoId, position);
                    }
                } else {
                    if (action == ActionItems.favorite || action == ActionItems.unfavorite){
                        final boolean isFav = AccountLoginHelper.isLoggedIn(getContext()) && item.mClipVideo.isFav;
                        actionPresenter.updateFavorite(videoId,
                                isFav ? "cancel" : "add",
                                item.mClipVideo);
                    } else if (action == ActionItems.report){
                        showReportDialog(videoId);
                    }
                }
            }
        }

        @Override
        public void onCommentClick(ClipVideoItem target, int position) {
            playVideo(target, position);
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Any state change retries auto-play from the first visible position. autoPlayAt
            // returns unless the state is IDLE, so in effect only the end of a scroll starts
            // playback.
            super.onScrollStateChanged(recyclerView, newState);

            scrollState = newState;
            autoPlayAt(firstFullyVisiblePos);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                // Playback stops as soon as the user starts dragging; syncContainerTo then only
                // pauses and resumes while the scroll continues.
                playerManager.stopPlayback();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The list can scroll while the fragment is hidden, for example in a pager; then
            // positions, player and paging are left untouched.
            if (!getUserVisibleHint()){
                return;
            }

            firstVisiblePos = videoLayoutManager.getChildCount();
            lastVisiblePos = videoLayoutManager.getItemCount();
            firstFullyVisiblePos = videoLayoutManager.findFirstVisibleItemPosition();
            lastFullyVisiblePos = videoLayoutManager.findLastVisibleItemPosition();

            // Keeps the floating container over the current card while the list moves.
            syncContainerTo(currentIndex);

            loadMoreIfNeeded();
        }
    };

    /**
     * Loads the next page when the last visible position is within 5 of the item count. With 20
     * items, seeing position 15 gives 15 + 5 >= 20 and loads; seeing position 14 does not.
     */
    private void loadMoreIfNeeded(){
        if (hasMore && !loadingMore && getUserVisibleHint()){
            if (lastFullyVisiblePos + 5 >= lastVisiblePos){
                loadTops();
            }
        }
    }

    /**
     * Walks down from position until it finds a card to play, recursing with position + 1. The
     * walk ends at an invalid index or at a position with no attached holder, and a missing holder
     * clears the selection and releases the player.
     */
    private void autoPlayAt(int position){
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE){
            return;
        }

        if (!playbackChecker.isValidIndex(videos, position)){
            return;
        }

        final ClipVideoItem item = videos.get(position);
        ClipVideoCardHolder holder = (ClipVideoCardHolder) videoList.findViewHolderForLayoutPosition(position);

        if (holder != null) {
            View videoLayout = holder.videoLayout;
            Rect rect = new Rect();
            boolean valid = videoLayout.getGlobalVisibleRect(rect);
            if (valid){
                // Cards showing less than half their cover height are skipped. With coverHeight
                // 607, a card showing 300px is skipped and one showing 304px qualifies.
                if (rect.height() < halfCoverHeight){
                    // Try the next item
                    autoPlayAt(position + 1);
                } else {
                    // A non-video card stops the walk: the player is released and currentIndex
                    // moves to it, so scrolling past it later compares positions against this
                    // card.
                    if (item.mClipVideo.mType != 0){
                        // Disabled auto play for other video card types
                        videoAdapter.clearSelection(currentIndex);
                        currentIndex = position;

                        playerManager.release();

                        return;
                    }

                    // The same card resumes a paused player or binds the clip if no player exists.
                    if (currentIndex == position){
                        if (playerManager.hasPlayer()){
                            playerManager.playIfPaused();
                        } else {
                            playCurrent();
                        }
                    } else if (currentIndex < position) {
                        currentIndex = position;
                        playCurrent();
                    } else {
                        // Moving back up, the earlier card must show its full cover height. For
                        // example 400px of 607 is not enough and the search moves on to the next
                        // card, which avoids flipping back to a card that is leaving the screen.
                        if (rect.height() < coverHeight){
                            autoPlayAt(position + 1);
                            return;
                        }
                        currentIndex = position;
                        playCurrent();
                    }
                    // Moves the container onto the chosen card's video area, using the same offset
                    // calculation as syncContainerTo.
                    videoContainer.setTranslationY(computeOffset(holder.itemView, videoList));
                }
            } else {
                autoPlayAt(position + 1);
            }
        } else {
            videoAdapter.clearSelection(currentIndex);
            playerManager.release();
        }
    }

    /**
     * Runs only while scrolling, so it complements autoPlayAt. It keeps the container on the
     * current card and pauses it once half or more of the video area is hidden.
     */
    private void syncContainerTo(int position){
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE){
            return;
        }

        if (!playbackChecker.isValidIndex(videos, position)){
            return;
        }

        final ClipVideoItem item = videos.get(position);
        ClipVideoCardHolder holder = (ClipVideoCardHolder) videoList.findViewHolderForLayoutPosition(position);

        // A missing holder means the current card has left the attached views, so the selection is
        // cleared and the player released.
        if (holder != null) {
            // Only type 0 cards are paused or resumed here; for other types the container is still
            // moved.
            if (item.mClipVideo.mType == 0){
                View videoLayout = holder.videoLayout;
                Rect rect = new Rect();
                boolean valid = videoLayout.getGlobalVisibleRect(rect);
                if (valid){
                    int height = rect.height();
                    // With halfCoverHeight 303, 304px visible resumes playback and 303px pauses
                    // it.
                    if (height > halfCoverHeight){
                        playerManager.playIfPaused();
                    } else {
                        playerManager.pause();
                    }
                }
            }
            videoContainer.setTranslationY(computeOffset(holder.itemView, videoList));
        } else {
            videoAdapter.clearSelection(currentIndex);
            playerManager.release();
        }
    }

    /**
     * Takes the video area's drawing rect, converts it into the list's coordinates and returns its
     * top edge. The callers use that value as the container's translationY.
     */
    private float computeOffset(View targetView, ViewGroup parentView){
        Rect childRect = new Rect();
        View videoLayout = targetView.findViewById(ClipVideoResources.ViewIds.video_layout);
        videoLayout.getDrawingRect(childRect);
        parentView.offsetDescendantRectToMyCoords(videoLayout, childRect);
        return childRect.top;
    }

    private void playCurrent(){
        // Binds the clip only when the fragment is visible to the user and the auto-play settings
        // allow it at currentIndex; otherwise nothing changes.
        if (getUserVisibleHint() && playbackChecker.canAutoPlayAt(getContext(), videos, currentIndex)){
            playerManager.setClip(videos.get(currentIndex));
        }
    }

    /**
     * Runs after a first page is shown. It binds the player to item 0 when auto-play is allowed
     * there and the card is laid out; otherwise it clears the selection and releases the player.
     */
    private void resetToFirst(){
        currentIndex = 0;
        if (playbackChecker.canAutoPlayAt(getContext(), videos, currentIndex)){
            ClipVideoCardHolder holder = (ClipVideoCardHolder) videoList.findViewHolderForLayoutPosition(currentIndex);
            if (holder != null){
                View itemView = holder.itemView;
                if (itemView != null){
                    videoContainer.setTranslationY(computeOffset(itemView, videoList));
                    videoContainer.requestLayout();
                    playCurrent();
                }
            }
        } else {
            videoAdapter.clearSelection(currentIndex);
            playerManager.release();
        }
    }

    @Override
    protected void setUserVisibleCompat(boolean visible) {
        super.setUserVisibleCompat(visible);
        if (playerManager != null){
            if (visible){
                playerManager.playIfPaused();
            } else {
                playerManager.pause();
            }
        }
    }

    protected void onUserVisible() {
        // Resumes only once a video list exists.
        if (videos != null){
            playerManager.playIfPaused();
        }
    }

    protected void onUserInvisible() {
        playerManager.pause();
    }

    /**
     * Clears whatever loadingView shows and removes it from the layout, uncovering the list.
     */
    public void hideLoading(){
        if (loadingView != null){
            loadingView.hideAll();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Despite its name, this shows loadingView's load-error state, not a spinner.
     */
    public void showLoading(){
        if (loadingView != null){
            if (!loadingView.isShown()){
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showLoadError();
        }
    }

    /**
     * Shows the empty placeholder image and text in loadingView.
     */
    private void showEmpty(){
        if (loadingView != null){
            if (!loadingView.isShown()){
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showImage(ClipVideoResources.DrawableIds.img_holder_empty_style2, ClipVideoResources.StringIds.no_data_tips, ClipVideoResources.ColorIds.gray_dark);
        }
    }

    /**
     * Deletion runs only when the positive button is pressed; the adapter position goes to the
     * presenter, and item removal arrives later through onItemSelected.
     */
    private void confirmDelete(final long videoId, final int itemPosition){
        new android.support.v7.app.AlertDialog.Builder(getContext())
                .setMessage(ClipVideoResources.StringIds.delete_confirm)
                .setPositiveButton(ClipVideoResources.StringIds.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        actionPresenter.deleteClip(videoId, itemPosition);
                    }
                })
                .setNegativeButton(ClipVideoResources.StringIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    private void showReportDialog(final long videoId){
        final ClipReportDialogFragment dialog = new ClipReportDialogFragment();
        dialog.setListener(new ClipReportCallback() {
            @Override
            public void onReport(String reason, long tag) {
                // The report is sent with the text from dialog.getReportContent() and the current
                // time in seconds; videoId is narrowed to int for the call.
                long currentTs = System.currentTimeMillis() / 1000;
                actionPresenter.reportClip((int) videoId, dialog.getReportContent(), currentTs);
            }

            @Override
            public void onDismiss(boolean isReported) {

            }
        });
        dialog.show(getFragmentManager(), "ClipPlayerReportDialog");
    }

    @Override
    public void onItemSelected(int position) {
        videoAdapter.removeItem(position);
    }

    @Override
    public void onResultCode(int resId) {
        ToastHelper.showShort(getContext(), resId);
    }

    @Override
    public void onResultMessage(String message) {
        ToastHelper.showShort(getContext(), message);
    }
}
