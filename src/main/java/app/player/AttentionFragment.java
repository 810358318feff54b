/*
 * Shows a paged feed of clips from followed users and plays one of them at a time in a single
 * player overlay, videoContainer, which is shifted with translationY to sit over the card whose
 * video is current. Loading starts in loadIfNeeded or onRefresh and goes through requestList,
 * whose callback ends in onVideosLoaded; that replaces the list when nextOffset is empty, appends
 * to it otherwise, and hands it to the adapter. The scroll listener refreshes the visible
 * positions: while the list moves, updateDuringScroll keeps the overlay on the current card and
 * pauses or resumes it, and once the list settles, updatePlayingPosition picks the card to play.
 * currentPosition is the state shared by scrolling, playback and onActivityResult, and the adapter
 * exists only after the container's first global layout.
 */
package app.player;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.bilibili.base.BiliContext;
import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.bplus.clipvideo.core.api.ClipVideoPlayerApiClient;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipAttentionVideos;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipUser;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideo;
import com.bilibili.bplus.clipvideo.core.api.entity.ClipVideoItem;
import com.bilibili.bplus.clipvideo.ui.clipdetail.ClipDetailActivity;
import com.bilibili.bplus.clipvideo.ui.tags.ClipVideoTagActivity;
import com.bilibili.bplus.clipvideo.ui.widget.card.ClipVideoCardHolder;
import com.bilibili.lib.account.BiliAccount;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.videoplayer.core.common.AudioFocusManager;
import com.bilibili.lib.ui.BaseFragment;

public class AttentionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CodeProvider, Callbacks.IndexListener {

    RecyclerView recyclerView;
    ClipFeedAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Player overlay. Its height is set from its width in the first global layout, and its
     * translationY tracks the current card's video area.
     */
    ViewGroup videoContainer;
    ClipPlayManager playerController;
    AutoPlaySettings playChecker;

    private LoadingImageView loadingView;
    SwipeRefreshLayout refreshLayout;

    private ClipVideoPlayerApiClient clipApi;
    /**
     * Feed items in adapter order. Null until the first page arrives, and null again after a
     * logout or an account switch.
     */
    private List<ClipVideoItem> videoList;
    boolean emptyFollow;
    /**
     * When true, the next loadIfNeeded reloads even if a list is already held; reload clears it.
     */
    boolean needReload;
    private ClipActionPresenter presenter;

    private boolean hasMore;
    /**
     * Paging cursor from the last response. Empty means the next response is a first page that
     * replaces videoList instead of extending it.
     */
    private String nextOffset = "";
    /**
     * playerHeight and halfPlayerHeight are the visible-height thresholds that decide which card
     * plays.
     */
    private int playerHeight;
    private int bottomOffset;
    /**
     * Index in videoList of the card the overlay belongs to.
     */
    private int currentPosition;
    /**
     * Set in onScrolled: firstVisible holds the layout manager's child count, lastVisible holds
     * the total item count, and firstCompletelyVisible holds the first visible position.
     */
    private int firstVisible, lastVisible, firstCompletelyVisible;

    /**
     * Account mid recorded by reload and compared in loadIfNeeded to catch an account switch; it
     * is 0 when logged out.
     */
    long currentUserId;
    /**
     * Last RecyclerView scroll state. 0 is idle, and the two position updaters split their work on
     * it.
     */
    private int scrollState;
    /**
     * True while a page request is in flight, so loadMoreIfNeeded does not start a second one.
     */
    boolean loading;
    private int halfPlayerHeight;

    private CardEventHandler itemListener = new CardEventHandler();
    private int clickedPosition;
    /**
     * Told when a first page arrives, before videoList is replaced.
     */
    ResetListener resetListener;


    public static AttentionFragment newInstance() {
        return new AttentionFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ClipActionPresenter(this);
        clipApi = ClipVideoPlayerApiClient.getInstance();
        playChecker = AutoPlaySettings.getInstance();
        // The player reports events by code. Only the four codes below are acted on; any other is
        // ignored.
        playerController = ClipPlayManager.create(getChildFragmentManager(), new PlayerEventListener2() {
            @Override public void onEvent(int i, Object... objects) {
                switch (i) {
                    // The item is found by the id in objects[0] and opened at its own index.
                    case 11:
                        if (objects != null && objects.length > 0) {
                            // objects[0] must hold a Long, because the cast unboxes it and throws
                            // for any other type.
                            long videoId = (long) objects[0];
                            for (ClipVideoItem item : videoList) {
                                if (item.mClipVideo.mId == videoId) {
                                    // Returning stops at the first item with a matching id.
                                    openItem(item, videoList.indexOf(item));
                                    return;
                                }
                            }
                        }
                        break;

                    case 26:
                        playerController.resume();
                        break;

                    case 209:
                        PlayerHelper.initialize(BiliContext.getApplication());
                        break;

                    case 1033:
                        // The adapter is created only after the first layout, so this event can
                        // arrive before it exists.
                        if (adapter != null) {
                            adapter.updateFocus(currentPosition);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ClipR.LayoutIds.fragment_clip_attention_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Records the current account so later page shows can detect a switch, shows the loading view,
     * and requests with whatever nextOffset holds. Callers that want a fresh list must clear the
     * cursor first.
     */
    private void reload() {
        needReload = false;
        currentUserId = BiliAccount.getInstance(getApplicationContext()).getMid();
        loadingView.showLoading();
        requestList();
    }

    public void initViews(View view) {
        bottomOffset = getResources().getDimensionPixelSize(ClipR.DimenIds.clip_video_bottom_offset);
        loadingView = LoadingImageView.create((RelativeLayout) view.findViewById(ClipR.ViewIds.root_layout));
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A tap on the loading view starts a login only when nobody is logged in;
                // otherwise the tap does nothing.
                if (!AccountLoginHelper.isLoggedIn(getApplicationContext())) {
                    AccountLoginHelper.startLoginFromFragment(AttentionFragment.this, 110);
                }
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(ClipR.ViewIds.refresh_layout);
        refreshLayout.setColorSchemeColors(ThemeManager.getStyleId());
        recyclerView = (RecyclerView) view.findViewById(ClipR.ViewIds.video_recycler);
        videoContainer = (ViewGroup) view.findViewById(ClipR.ViewIds.video_container);
        // Sizing needs the container's measured width, so the player height and the recycler setup
        // wait for the first global layout.
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16, so the removal is skipped
                // below that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    videoContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // the player keeps a 16:9 ratio of the container width
                playerHeight = videoContainer.getWidth() * 9 / 16;
                // A width of 1080 px gives 607 px (9720 / 16 with integer division) and a half of
                // 303 px.
                halfPlayerHeight = playerHeight / 2;
                videoContainer.getLayoutParams().height = playerHeight;
                videoContainer.requestLayout();
                setupRecycler();
            }
        });
        // The same container is passed for both slots.
        playerController.setContainers(videoContainer, videoContainer);
    }

    /**
     * Runs from the layout callback, so the adapter gets the final player height for its cards.
     * The refresh listener is attached only here, so a pull cannot start before the adapter
     * exists.
     */
    private void setupRecycler() {
        adapter = new ClipFeedAdapter(getActivity());
        adapter.setCardType(playerHeight);
        adapter.setCardListener(itemListener);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Each page show logs the impression, then re-checks login, account and autoplay through
     * loadIfNeeded.
     */
    @Override
    protected void reportPageShow() {
        super.reportPageShow();
        EventTracker2.track("homepage_follow_tab_show");
        ClipEventReporter.report("vc_attention");
        loadIfNeeded();
    }

    /**
     * When logged out, drops the account id and shows the login tips. When logged in, it reloads
     * if no list is held or a reload is pending. If the account id changed since the last load,
     * for example from mid 100 to mid 200, it clears the list and cursor first. Otherwise it
     * resumes play at currentPosition, or clears focus and releases the player when canAutoPlayAt
     * refuses that position.
     */
    private void loadIfNeeded() {
        if (!AccountLoginHelper.isLoggedIn(getApplicationContext())) {
            currentUserId = 0;
            showLoginTips();
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            if (videoList == null || adapter == null || needReload) {
                reload();
            } else if (currentUserId != BiliAccount.getInstance(getApplicationContext()).getMid()) {
                videoList = null;
                nextOffset = "";
                adapter.setClips(videoList);
                reload();
            } else if (playChecker.canAutoPlayAt(getContext(), videoList, currentPosition)) {
                playCurrentVideo();
            } else {
                adapter.resetFocus(currentPosition);
                playerController.release();
            }
        }
    }

    /**
     * Does nothing unless the views and adapter exist and the fragment is visible. Otherwise it
     * hides the list, drops the data and cursor, and shows the login prompt image.
     */
    private void showLoginTips() {
        if (refreshLayout != null && adapter != null && loadingView != null && isVisible()) {
            refreshLayout.setVisibility(View.GONE);
            videoList = null;
            nextOffset = "";
            adapter.setClips(videoList);
            loadingView.showSizedImageUrl(ImageUrls2.badge3, ClipR.StringIds.tips_attention_page_login, DensityUtils3.getColor(getActivity(), ClipR.ColorIds.gray), 320, 92);
        }
    }

    /**
     * On hide, the current card loses focus and the player is released, so the next show sets the
     * clip again through loadIfNeeded.
     */
    @Override
    protected void reportPageHide() {
        super.reportPageHide();
        if (adapter != null) {
            adapter.resetFocus(currentPosition);
            playerController.release();
        }
    }

    /**
     * Starts a load only when no list is held; an existing list is left as it is.
     */
    protected void onUserVisible() {
        if (videoList == null) {
            loadIfNeeded();
        }
    }

    protected void onUserInvisible() {
        playerController.pause();
    }

    /**
     * The player is only paused or resumed here, never released. The null check covers calls made
     * before onCreate has created it.
     */
    @Override
    protected void setUserVisibleCompat(boolean isVisible) {
        super.setUserVisibleCompat(isVisible);
        if (playerController != null) {
            if (isVisible) {
                playerController.playIfPaused();
            } else {
                playerController.pause();
            }
        }
    }

    /**
     * loading is set first so scrolling cannot start another request before this one returns. Both
     * callbacks clear it before checking whether the activity is gone, so a late reply never
     * leaves paging blocked.
     */
    private void requestList() {
        loading = true;
        clipApi.loadAttentionVideos(10, 1, nextOffset, 1, 1, new ApiCallback4<ClipAttentionVideos>() {
            @Override
            public void onSuccess(@Nullable ClipAttentionVideos data) {
                handleData(data);
            }

            @Override
            public void onError(Throwable error) {
                loading = false;
                if (activityDie()) {
                    return;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // The error image replaces only an empty list. When cards are already shown, a
                // failed page leaves them in place.
                if (adapter == null || adapter.getItemCount() == 0) {
                    loadingView.showImage(ClipR.DrawableIds.img_tips_error_load_error, ClipR.StringIds.tips_load_error, DensityUtils3.getColor(getActivity(), ClipR.ColorIds.gray));
                }
            }

            // Clears the flags on the same terms as onError, then hands the result to
            // onVideosLoaded.
            public void handleData(@Nullable ClipAttentionVideos data) {
                loading = false;
                if (activityDie()) {
                    return;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                onVideosLoaded(data);
            }
        });
    }

    /**
     * Plays only when the fragment is user-visible and canAutoPlayAt allows currentPosition. It
     * hands the item to the player but does not move the overlay; callers align it themselves.
     */
    private void playCurrentVideo() {
        if (getUserVisibleHint()) {
            if (playChecker.canAutoPlayAt(getContext(), videoList, currentPosition)) {
                playerController.setClip(videoList.get(currentPosition));
            }
        }
    }

    /**
     * Maps the view's drawing rect into the parent's coordinates and returns its top edge. A video
     * area whose top lies 40 px below the recycler's top yields 40, which is used as the overlay's
     * translationY.
     */
    private float getViewOffset(View view, ViewGroup parent) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        parent.offsetDescendantRectToMyCoords(view, rect);
        return rect.top;
    }

    /**
     * A null result changes nothing. With an empty nextOffset, the response is a first page:
     * listeners are reset and videoList is replaced. With a cursor, the page is appended only when
     * a non-empty list is already held and the page has a list.
     */
    private void onVideosLoaded(ClipAttentionVideos attentionResult) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        if (attentionResult != null) {
            emptyFollow = attentionResult.mEmptyFollow;
            hasMore = attentionResult.mHasMore;
            if (TextUtils.isEmpty(nextOffset)) {
                if (resetListener != null) {
                    resetListener.onReset();
                }
                videoList = attentionResult.mVideoList;
                // Empty-state images appear only when nothing is on screen yet. Both branches
                // return before nextOffset, the footer and the adapter are updated.
                if (adapter.getItemCount() == 0) {
                    loadingView.hideAll();
                    if (attentionResult.mEmptyFollow) {
                        loadingView.showImage(ClipR.DrawableIds.img_holder_empty_style2, ClipR.StringIds.tips_add_attention, DensityUtils3.getColor(getActivity(), ClipR.ColorIds.gray_dark));
                        return;
                    }
                    if (videoList == null || videoList.isEmpty()) {
                        loadingView.showSizedImageUrl(ImageUrls2.badge5, ClipR.StringIds.tips_attention_empty, DensityUtils3.getColor(getActivity(), ClipR.ColorIds.gray_dark), 200, 200);
                        return;
                    }
                }

                // The delay lets the recycler lay out the cards set by setClips below, since
                // resetPlayPosition needs the holder at position 0.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetPlayPosition();
                    }
                }, 200);

            } else if (videoList != null && videoList.size() > 0 && attentionResult.mVideoList != null) {
                videoList.addAll(attentionResult.mVideoList);
            }
            nextOffset = attentionResult.mNextOffset;
            // Shows the no-more footer when this page brought fewer than 10 items and the list is
            // not empty. A page of 7 added to 27 held items shows it; a full page of 10 hides it.
            adapter.setFooterVisible(((attentionResult.mVideoList == null ? 0 : attentionResult.mVideoList.size()) < 10) && ((videoList == null ? 0 : videoList.size()) > 0));
            adapter.setClips(videoList);
        }
    }

    /**
     * Restarts from the first card. When canAutoPlayAt allows position 0 and its holder is laid
     * out, the overlay moves over its video area and playback starts. With no holder nothing
     * happens, and when autoplay is refused, focus is cleared and the player released.
     */
    private void resetPlayPosition() {
        currentPosition = 0;
        if (playChecker.canAutoPlayAt(getContext(), videoList, currentPosition)) {
            ClipVideoCardHolder firstHolder = (ClipVideoCardHolder) recyclerView.findViewHolderForLayoutPosition(currentPosition);
            if (firstHolder != null && firstHolder.itemView != null) {
                View videoLayout = firstHolder.itemView.findViewById(ClipR.ViewIds.video_layout);
                videoContainer.setTranslationY(getViewOffset(videoLayout, recyclerView));
                videoContainer.requestLayout();
                playCurrentVideo();
            }
        } else {
            adapter.resetFocus(currentPosition);
            playerController.release();
        }
    }

    /**
     * Stops playback first, then clears nextOffset so the response replaces the list. With an
     * empty list, the swipe spinner is hidden and the full loading view is shown instead.
     */
    @Override public void onRefresh() {
        playerController.release();
        adapter.resetFocus(currentPosition);
        if (adapter != null && adapter.getItemCount() == 0) {
            refreshLayout.setRefreshing(false);
            loadingView.showLoading();
        }
        loading = true;
        nextOffset = "";
        requestList();
        EventTracker2.track("homepage_pull_to_refresh");
    }

    /**
     * Type 0 opens the detail screen with a slice of the feed, type 1 follows its jump URL, and
     * any other type is ignored.
     */
    private void openItem(ClipVideoItem item, int pos) {
        if (item.mClipVideo.mType == 0) {
            playerController.pause();
            clickedPosition = pos;
            int length = videoList.size();
            // pass at most the ten items ending at the opened one
            ArrayList<ClipVideoItem> itemList = new ArrayList<>();
            if (length <= 10) {
                itemList.addAll(videoList);
            } else {
                // With 25 items and pos 14, the slice is subList(5, 15) and pos becomes 9, its
                // last index. With pos 4, it is subList(0, 5) and pos stays 4. With 10 or fewer
                // items, the whole list is passed and pos is unchanged.
                if (pos >= 9) {
                    itemList.addAll(videoList.subList(pos - 9, pos + 1));
                    pos = 9;
                } else {
                    itemList.addAll(videoList.subList(0, pos + 1));
                }
            }
            AudioFocusManager.getInstance().setListener(ClipPlayManager.getInstance().getAudioFocusListener(), true);
            AudioFocusManager.getInstance().setListener(ClipPlayManager.getInstance().getAudioFocusListener(), true);
            Intent intent = ClipDetailActivity.createIntent(getActivity());
            ClipAttentionSource.putAttentionArgs(intent, itemList, pos, nextOffset, hasMore);
            // Request code 101 is the one onActivityResult acts on.
            startActivityForResult(intent, 101);
        } else if (item.mClipVideo.mType == 1) {
            EventTracker2.track("homepage_h5_click");
            ClipNavigation.openUri(getActivity(), item.mClipVideo.mJumpUrl);
        }
    }

    /**
     * Uses only a result of -1 (RESULT_OK) with data for request 101, and only when
     * currentPosition lies inside the list. If the returned id matches the current item and the
     * progress is not negative, that value becomes its seek position; for example, id 42 with
     * progress 15300 stores 15300. Otherwise the seek position is reset to 0. Playback then
     * restarts at currentPosition.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((-1 == resultCode) && (data != null)) {
            if ((101 == requestCode) && (videoList != null) && (videoList.size() > currentPosition)) {
                int videoId = data.getIntExtra("clip_videoId", 0);
                data.getIntExtra("clip_videoState", 0);
                int videoProgress = data.getIntExtra("clip_videoProgress", 0);
                ClipVideoItem videoItem = videoList.get(currentPosition);
                if ((videoItem.mClipVideo.mId == videoId) && (videoProgress >= 0)) {
                    videoItem.mSeekedPostion = videoProgress;
                } else {
                    videoItem.mSeekedPostion = 0;
                }
                playCurrentVideo();
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            // updatePlayingPosition acts only on the idle state 0, so this call picks the card to
            // play once the list settles, starting from the first visible position.
            updatePlayingPosition(firstCompletelyVisible);
            // State 1 is dragging, so playback stops as soon as the user grabs the list.
            if (newState == 1) {
                playerController.stopPlayback();
            }
        }

        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Positions are refreshed only while the fragment is user-visible, so a hidden page
            // neither moves the overlay nor pages in more items.
            if (getUserVisibleHint()) {
                firstVisible = layoutManager.getChildCount();
                lastVisible = layoutManager.getItemCount();
                firstCompletelyVisible = layoutManager.findFirstVisibleItemPosition();
                updateDuringScroll(currentPosition);
                loadMoreIfNeeded();
            }
        }
    };

    /**
     * Requests the next page when more exist, none is in flight, and the first visible position is
     * within 5 of the item count. With 20 items, position 15 triggers it and 14 does not.
     */
    private void loadMoreIfNeeded() {
        if (hasMore && !loading && getUserVisibleHint()) {
            if (firstCompletelyVisible + 5 >= lastVisible) {
                requestList();
            }
        }
    }

    /**
     * Walks down from index by recursion until a card's video area shows at least half the player
     * height. It stops once isValidIndex rejects the index, and releases the player when a holder
     * is not laid out. A non-video card becomes current and releases the player. For a video card,
     * the current one resumes or starts, one below it takes over at once, and one above it must
     * show the full player height. Example: playerHeight 607, current 2, card 3 shows 250 px and
     * card 4 shows 607 px, so currentPosition becomes 4.
     */
    private void updatePlayingPosition(int index) {
        if (scrollState == 0) {
            if (playChecker.isValidIndex(videoList, index)) {
                ClipVideoItem clip = videoList.get(index);
                ClipVideoCardHolder h = (ClipVideoCardHolder) recyclerView.findViewHolderForLayoutPosition(index);
                if (h != null) {
                    View videoLayout = h.videoLayout;
                    Rect rect = new Rect();
                    if (videoLayout.getGlobalVisibleRect(rect)) {
                        if (rect.height() < halfPlayerHeight) {
                            updatePlayingPosition(index + 1);
                        } else if (clip.mClipVideo.mType != 0) {
                            adapter.resetFocus(currentPosition);
                            currentPosition = index;
                            playerController.release();
                        } else {
                            if (currentPosition == index) {
                                if (playerController.hasPlayer()) {
                                    playerController.playIfPaused();
                                } else {
                                    playCurrentVideo();
                                }
                            } else if (currentPosition < index) {
                                currentPosition = index;
                                playCurrentVideo();
                            } else {
                                if (rect.height() < playerHeight) {
                                    updatePlayingPosition(index + 1);
                                    // The return skips the overlay alignment below for this card.
                                    return;
                                } else {
                                    currentPosition = index;
                                    playCurrentVideo();
                                }
                            }
                            // The overlay follows the chosen card's video area, measured in
                            // recycler coordinates.
                            videoContainer.setTranslationY(getViewOffset(h.itemView.findViewById(ClipR.ViewIds.video_layout), recyclerView));
                        }
                    } else {
                        updatePlayingPosition(index + 1);
                    }
                } else {
                    adapter.resetFocus(currentPosition);
                    playerController.release();
                }
            }
        }
    }

    /**
     * Runs only while the list is moving, and only follows currentPosition. A video card pauses
     * once its visible video height drops to half the player height or less, and resumes above
     * that. The overlay is realigned on every scroll step for any card type, and when the card's
     * holder is gone the player is released.
     */
    private void updateDuringScroll(int index) {
        if (scrollState == 0) {
            return;
        }

        if (playChecker.isValidIndex(videoList, index)) {
            ClipVideoItem clip = videoList.get(index);
            ClipVideoCardHolder h = (ClipVideoCardHolder) recyclerView.findViewHolderForLayoutPosition(index);
            if (h != null) {
                if (clip.mClipVideo.mType == 0) {
                    View videoLayout = h.videoLayout;
                    Rect rect = new Rect();
                    if (videoLayout.getGlobalVisibleRect(rect)) {
                        if (rect.height() > halfPlayerHeight) {
                            playerController.playIfPaused();
                        } else {
                            playerController.pause();
                        }
                    }
                }
                videoContainer.setTranslationY(getViewOffset(h.itemView.findViewById(ClipR.ViewIds.video_layout), recyclerView));
            } else {
                adapter.resetFocus(currentPosition);
                playerController.release();
            }
        }
    }

    @Override
    public int getCode() {
        return ClipR.StringIds.attention;
    }

    /**
     * Routes card actions from the adapter. Taps on the video, intro or comments all go through
     * openItem, and author taps open that author's space.
     */
    public class CardEventHandler implements ClipVideoCardHolder.CardActionListener {
        /**
         * The touch is forwarded to the player overlay, which sits over the card.
         */
        @Override public boolean onVideoTouch(MotionEvent event, int position) {
            return videoContainer.dispatchTouchEvent(event);
        }

        @Override public void onVideoClick(ClipVideoItem item, int pos) {
            openItem(item, pos);
        }

        @Override public void onUserClick(ClipUser clipUser, int position) {
            if (clipUser != null) {
                EventTracker2.track("follow_page_personal_info_click");
                ClipNavigation.openAuthorSpace(getActivity(), clipUser.mUid, clipUser.mName);
            }
        }

        @Override public void onTagClick(ClipVideo clipVideo, String tag) {
            if (TextUtils.isEmpty(tag))
                return;
            // Tags of two characters or fewer are ignored.
            if (tag.length() > 2) {
                Intent intent = ClipVideoTagActivity.createIntent(getActivity(), tag, "12");
                startActivity(intent);
            }
        }

        @Override public void onIntroClick(ClipVideoItem item, int pos) {
            openItem(item, pos);
        }

        /**
         * Actions split on whether the clip belongs to currentUserId: the owner may favourite or
         * delete, anyone else may favourite or report. When nobody is logged in, the clip counts
         * as not favourited, so the request is "add"; a logged-in user with isFav true sends
         * "cancel".
         */
        @Override public void onActionSelected(long id, int action, int position) {
            ClipVideoItem item = adapter.getClip(position);
            if (item == null || item.mClipUser == null || item.mClipVideo == null) {
                return;
            }

            if (item.mClipUser.mUid == currentUserId) {
                if (action == ActionItems.favorite || action == ActionItems.unfavorite) {
                    boolean isFavorite = AccountLoginHelper.isLoggedIn(getContext()) ? item.mClipVideo.isFav : false;
                    presenter.updateFavorite(id, isFavorite ? "cancel" : "add", item.mClipVideo);
                } else if (action == ActionItems.delete) {
                    showDeleteDialog(id, position);
                }
            } else {
                if (action == ActionItems.favorite || action == ActionItems.unfavorite) {
                    boolean isFavorite = AccountLoginHelper.isLoggedIn(getContext()) ? item.mClipVideo.isFav : false;
                    presenter.updateFavorite(id, isFavorite ? "cancel" : "add", item.mClipVideo);
                } else if (action == ActionItems.report) {
                    showReportDialog(id);
                }
            }
        }

        @Override public void onCommentClick(ClipVideoItem item, int pos) {
            openItem(item, pos);
        }
    }

    /**
     * Deletion reaches the presenter only after the user confirms. Rows are taken out of the
     * adapter in onItemSelected.
     */
    private void showDeleteDialog(final long videoId, final int position) {
        new AlertDialog.Builder(getContext())
            .setMessage(ClipR.StringIds.delete_confirm)
            .setPositiveButton(ClipR.StringIds.ok, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    presenter.deleteClip(videoId, position);
                }
            }).setNegativeButton(ClipR.StringIds.cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(true).create().show();
    }

    private void showReportDialog(final long videoId) {
        final ClipReportDialogFragment dialog = new ClipReportDialogFragment();
        dialog.setListener(new ClipReportCallback() {
            @Override public void onReport(String reason, long id) {
                // The video id is narrowed to int, and the time is sent in whole seconds, so
                // 12345678 ms becomes 12345.
                presenter.reportClip((int) videoId, dialog.getReportContent(), System.currentTimeMillis() / 1000);
            }

            @Override public void onDismiss(boolean sent) {

            }
        });
        dialog.show(getFragmentManager(), "ClipPlayerReportDialog");
    }

    public interface ResetListener {
        void onReset();
    }

    /**
     * Removes the card at position from the adapter.
     */
    @Override public void onItemSelected(int position) {
        adapter.removeClip(position);
    }

    /**
     * Both result callbacks show a short toast, one from a string resource and one from plain
     * text.
     */
    @Override
    public void onResultCode(int messageRes) {
        ToastHelper.showShort(getContext(), messageRes);
    }

    @Override
    public void onResultMessage(String message) {
        ToastHelper.showShort(getContext(), message);
    }
}
