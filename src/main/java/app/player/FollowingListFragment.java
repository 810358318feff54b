/*
 * Abstract base fragment for a pull-to-refresh list of feed cards. It inflates a layout chosen by
 * the subclass and wires a RecyclerView with paging, exposure reporting, inline video and GIF
 * autoplay scroll listeners. It swaps among the list, failure and empty views through stateViews.
 * It applies results from screens it starts for a result to the cards already loaded, notifying
 * the adapter with small integer payloads. It turns card actions such as follow, like, vote, share
 * and report into presenter calls, helper calls and trace events. Lifecycle order matters:
 * onCreate sets uid and the handler, onCreateView binds the views, and onViewCreated calls
 * initPresenter before it hands adapter to the RecyclerView.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.following.topic.ui.HotTopicListActivity;
import com.bilibili.bplus.following.widget.SpeedyLinearLayoutManager;
import com.bilibili.bplus.followingcard.api.entity.BottomInfo;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.VoteExtend;
import com.bilibili.bplus.followingcard.api.entity.cardBean.MusicCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.NewDramaCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoClipCard;
import com.bilibili.bplus.followingcard.api.entity.icore.ITopicLabelBean;
import com.bilibili.bplus.followingcard.net.entity.FollowingLikeState;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.util.FollowingDuration;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.bplus.followingcard.widget.LogSwipeRefreshLayout;
import com.bilibili.bplus.followingcard.widget.TintSvgaContainerFrameLayout;
import com.bilibili.bplus.followingcard.CardActionHelper;
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper;
import com.bilibili.bplus.followingcard.card.topicCard.TopicListListener;
import com.bilibili.bplus.followingcard.helper.AttentionCache;
import com.bilibili.bplus.followingcard.helper.PageTraceHelper;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.MenuHelper;
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardListAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.ExposureScrollListener;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.bplus.following.home.ui.FollowingReportFragment;
import com.bilibili.bplus.following.widget.FollowingToast;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import bolts.Task;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import tv.danmaku.bili.widget.statefulbutton.StatefulButton;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

/**
 * T is the card adapter and P is the presenter that receives follow, vote, share and read-range
 * requests. The class also takes the refresh gesture, the list-view callbacks a presenter drives,
 * and the "more" click of the topic list.
 */
public abstract class FollowingListFragment<T extends FollowingCardAdapter2, P extends FollowingCardActionListener> extends FollowingCardFragment
    implements SwipeRefreshLayout.OnRefreshListener, FollowingView, TopicListListener {
    /**
     * Found by getContainerId(). It is told to relayout on every scroll step, and it hosts the
     * like animation started by SvgaAnimationCallback.
     */
    @Nullable
    protected TintSvgaContainerFrameLayout svgaContainer;
    @Nullable
    protected RecyclerView recyclerView;
    @Nullable
    protected LogSwipeRefreshLayout refreshLayout;
    @Nullable
    protected View failView;
    @Nullable
    protected View noFollowingView;
    @Nullable
    protected View tryAgainView;
    @Nullable
    protected View loadingView;
    /**
     * Banner that slides in when an IM share starts. Its top margin comes from
     * getReminderMargin(), and its resting translation follows the app bar offset.
     */
    @Nullable
    protected TextView shareReminderView;
    /**
     * Keys are 1 for the list, 2 for failView and 3 for noFollowingView. showState and
     * showOnlyState look views up by these keys, so the numbers must stay in step with those
     * methods.
     */
    @Nullable
    protected SparseArray<View> stateViews;
    /**
     * Anonymous subclass built in onViewCreated. It triggers loadMore, reads the card count for
     * paging, and routes exposed items to the reporting chain in isActivityCardWithoutSketch.
     */
    @Nullable
    protected CardListAdapter loadMoreListener;
    /**
     * Set to IDLE to make it rescan visible rows without a real scroll, and set to DRAGGING when
     * the page hides.
     */
    @Nullable
    protected ExposureScrollListener exposureTracker;
    @Nullable
    protected VideoScrollListener playScrollListener;
    @Nullable
    protected GifScrollListener autoPlayHelper;
    /**
     * Page owner's id, read from the "uid" argument (0 if absent) and possibly replaced by
     * initUid. It is passed to the presenter as the page uid in follow, vote and avatar calls.
     */
    protected long uid;
    @Nullable
    protected T adapter;
    /**
     * Slide distance of the share reminder, 40dp in pixels. It stays 0 when there was no context
     * in onCreateView, so the banner then does not move.
     */
    protected int reminderHeight;
    /**
     * Visible height of the refresh layout's parent, measured on each vertical layout change. By
     * default it is the reminder's top margin.
     */
    protected int visibleHeight;
    @Nullable
    protected P presenter;
    /**
     * Created in onCreate. Toasts, delayed exposure checks and the reminder fade are posted to it,
     * and all of them are dropped in onDestroy.
     */
    @Nullable
    protected Handler handler;
    /**
     * Created lazily on the first IM share and reused for later shares.
     */
    @Nullable
    private ShareCallback shareTipHelper;
    protected SpeedyLinearLayoutManager layoutManager;

    @Nullable
    protected PageTraceHelper.PageTrace stateHelper;

    /**
     * Stays false until the first onResume, so only later resumes schedule an exposure check.
     */
    boolean resumed = false;
    /**
     * Set by reportPageShow and reportPageHide. It decides whether onRefresh stops the inline
     * player and whether onDestroy releases it.
     */
    private boolean pageVisible = false;

    /**
     * Called at the very start of onViewCreated, before the adapter is attached to the
     * RecyclerView. Whatever adapter holds after this call is what the list is given.
     */
    abstract protected void initPresenter();

    /**
     * Values 14, 21 and 26 switch follow and unfollow tracing to the topic-page events, see
     * hideLocation.
     */
    public abstract int getTopicType();

    public abstract int getContainerId();

    /**
     * The layout should contain the refresh, list, fail_wrapper, no_following_wrapper, try_again,
     * loading and share reminder ids. Any id it lacks leaves its field null, and every use of such
     * a field is null-checked.
     */
    @LayoutRes
    protected abstract int getLayoutRes();

    /**
     * Invoked by loadMoreListener when scrolling nears the end of the list.
     */
    protected abstract void loadMore();

    /**
     * Runs in onCreate after uid is read from the arguments: a page that takes its uid elsewhere
     * sets it here.
     */
    protected void initUid() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The argument uid is read first so that initUid can override it. resumed is reset so a
        // recreated fragment again skips its first exposure check.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getLong("uid", 0);
        }
        initUid();
        handler = new Handler();
        resumed = false;
    }

    @CallSuper
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to its
        // container.
        View view = inflater.inflate(getLayoutRes(), container, false);
        svgaContainer = view.findViewById(getContainerId());
        refreshLayout = view.findViewById(AppResources8.ViewIds.refresh);
        recyclerView = view.findViewById(AppResources8.ViewIds.list);
        failView = view.findViewById(AppResources8.ViewIds.fail_wrapper);
        shareReminderView = view.findViewById(AppResources8.ViewIds.following_share_reminder);
        noFollowingView = view.findViewById(AppResources8.ViewIds.no_following_wrapper);
        tryAgainView = view.findViewById(AppResources8.ViewIds.try_again);
        loadingView = view.findViewById(AppResources8.ViewIds.loading);

        // The state table is rebuilt on each view creation so it never refers to views from an
        // older layout.
        stateViews = new SparseArray<>();
        stateViews.put(1, recyclerView);
        stateViews.put(2, failView);
        stateViews.put(3, noFollowingView);

        if (getContext() != null) {
            reminderHeight = DensityUtils2.dp2px(getContext(), 40.0f);
        }
        return view;
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is set up first, so the adapter it may create exists when setAdapter runs
        // below.
        initPresenter();
        layoutManager = new SpeedyLinearLayoutManager(getContext());
        // getItemTotal reports the card count from onRetryClicked. getExposureList falls back to a
        // fresh empty list when there is no adapter or mediaList, so the exposure code never
        // receives null.
        loadMoreListener = new CardListAdapter(layoutManager) {

            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public int getItemTotal() {
                return onRetryClicked();
            }

            @Override
            protected void onItemExposed(Object data) {
                // Only FollowingCard items are reported, so other exposed data is ignored.
                if (data instanceof FollowingCard) {
                    isActivityCardWithoutSketch((FollowingCard) data);
                }
            }

            @NonNull
            @Override
            protected List<FollowingCard> getExposureList() {
                return adapter != null && adapter.mediaList != null ? adapter.mediaList : new ArrayList<FollowingCard>();
            }
        };
        if (tryAgainView != null) {
            // Routed through this.onRefresh so a subclass override runs its own reload.
            tryAgainView.setOnClickListener(view1 -> FollowingListFragment.this.onRefresh());
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(loadMoreListener);

            recyclerView.addOnScrollListener(new ImageScrollListener());
            // Asks the animation overlay to relayout on every scroll step while the list moves.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (svgaContainer != null) {
                        svgaContainer.relayout();
                    }
                }
            });

            exposureTracker = new ExposureScrollListener();
            recyclerView.addOnScrollListener(exposureTracker);
            // Item animations for inserts, removals and changes move rows without a scroll event.
            // Marking the tracker IDLE when each one finishes makes it re-check which rows are now
            // visible.
            recyclerView.setItemAnimator(new DefaultItemAnimator() {
                @Override
                public void onAnimationFinished(@NonNull RecyclerView.ViewHolder viewHolder) {
                    super.onAnimationFinished(viewHolder);
                    if (exposureTracker != null) {
                        exposureTracker.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
                    }
                }
            });
        }

        if (refreshLayout != null) {
            // When the list sits exactly at offset 0 it is nudged down by one pixel. isAtTop
            // therefore treats both 0 and 1 as the top.
            refreshLayout.setCallback((srl) -> {
                if (recyclerView != null && recyclerView.computeVerticalScrollOffset() == 0) {
                    recyclerView.scrollBy(0, 1);
                }
            });
        }

        // Autoplay skips rows whose card is a paid UGC video.
        playScrollListener = new VideoScrollListener() {
            @Override
            protected boolean shouldSkip(int position) {
                return isUgcPayCard(position);
            }
        };
        // These values match the original card types that playVideo handles (8, 16, 512, -512 and
        // 4097 to 4101), each listed with its negation.
        playScrollListener.trackPositions(new int[]{16, -16, 8, -8, 512, 4097, 4098, 4099, 4100, 4101, -512, -4097, -4098, -4099, -4100, -4101});

        playScrollListener.setListener((position, view1) -> {
            if (adapter != null) {
                // Posted so playVideo runs after the current scroll callback has finished.
                // playVideo then checks again that the position and view are still valid.
                recyclerView.post(() -> playVideo(position, view1));
            }
        });
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(playScrollListener);
        }
        autoPlayHelper = new GifScrollListener();
        // GIF autoplay watches a separate, smaller set of type values.
        autoPlayHelper.trackPositions(new int[]{2, -2, 4301, -4301});
        autoPlayHelper.setListener(new AutoPlayCardProvider() {

            @Override
            public void playAt(int position, View tar) {
                if (adapter != null) {
                    // The GIF row is rebound with payload 4 on the next main-thread turn instead
                    // of being redrawn fully.
                    recyclerView.post(() -> adapter.notifyItemChanged(position, 4));
                }
            }

            @Nullable
            @Override
            public FollowingCard getCard(int postion) {
                return adapter == null ? null : adapter.getItemAt(postion);
            }
        });
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(autoPlayHelper);
        }
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(AppResources8.Colors.theme_color_secondary);
            // Only vertical moves or resizes matter, since they change how much of the list is
            // visible. In that case the reminder margin is recomputed.
            refreshLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (top != oldTop || bottom != oldBottom) {//如果上下发生变化
                    stopRefresh();
                }
            });
        }
    }

    /**
     * Measures the visible part of the parent if there is one, otherwise of refreshLayout itself.
     * With neither the rect stays empty, so visibleHeight and the margin become 0.
     */
    private void stopRefresh() {
        Rect rect = new Rect();
        if (refreshLayout != null && refreshLayout.getParent() != null) {
            ((View) refreshLayout.getParent()).getLocalVisibleRect(rect);
        } else if (refreshLayout != null) {
            refreshLayout.getLocalVisibleRect(rect);
        }
        visibleHeight = rect.height();
        updateReminderMargin();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            // findViewById searches the list's own rows. The shared inline player is touched only
            // when its container lives inside this list.
            View root = recyclerView.findViewById(AppResources8.ViewIds.video_container_view);
            if (AutoPlayFragmentHolder.getInstance().isContainerView(root)) {
                InlinePlayerController.getInstance().setControlsVisible(getChildFragmentManager(), false);
                // The argument is false here, while onDestroy passes true.
                AutoPlayFragmentHolder.getInstance().release(false);
            }
        }
    }

    /**
     * The reminder's layout params are cast to FrameLayout.LayoutParams, so the reminder must be a
     * direct child of a FrameLayout. requestLayout applies the new margin.
     */
    protected void updateReminderMargin() {
        if (shareReminderView != null) {
            ((FrameLayout.LayoutParams) shareReminderView.getLayoutParams()).topMargin = getReminderMargin();
            shareReminderView.requestLayout();
        }
    }

    /**
     * Subclasses can override this to shift the reminder, for example to account for their own
     * header.
     */
    protected int getReminderMargin() {
        return visibleHeight;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (shareReminderView != null) {
            View decorView = null;
            if (getActivity() != null && getActivity().getWindow() != null) {
                decorView = getActivity().getWindow().getDecorView();
            }
            if (decorView != null) {
                View root = decorView;
                // The decor view is used because the app bar may sit outside this fragment's view.
                // The lookup is posted so it runs after the window's views are in place.
                root.post(() -> {
                    AppBarLayout appBarLayout = root.findViewById(AppResources8.ViewIds.app_bar);
                    if (appBarLayout != null && shareReminderView != null) {
                        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayoutChanged, verticalOffset) -> onAppBarOffset(verticalOffset));
                    }
                });
            }
        }
    }

    /**
     * verticalOffset is 0 or negative as the app bar collapses. For example, with offset -50 and
     * reminderHeight 120, a visible reminder gets translationY 50 - 120 = -70, and a hidden one
     * gets 50.
     */
    @CallSuper
    protected void onAppBarOffset(int verticalOffset) {
        if (shareReminderView != null) {
            if (shareReminderView.getVisibility() == View.VISIBLE) {
                shareReminderView.setTranslationY(-verticalOffset - reminderHeight);
            } else {
                shareReminderView.setTranslationY(-verticalOffset);
            }
        }
    }

    @Override
    protected void reportPageShow() {
        super.reportPageShow();
        // The visible flag is set before the rescan, and the inline player is locked to this page
        // while it is shown.
        pageVisible = true;
        if (recyclerView != null && exposureTracker != null) {
            exposureTracker.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
        }
        InlinePlayerController.getInstance().setLocked(getChildFragmentManager(), true);
    }

    @Override
    protected void reportPageHide() {
        super.reportPageHide();
        // On hide, the shared inline player holder is resumed and GIF playback is released.
        // Exposure is parked in DRAGGING so no exposures are counted while hidden, and the player
        // lock is lifted.
        AutoPlayFragmentHolder.getInstance().resume();
        GifAutoPlayer.getInstance().release();
        pageVisible = false;
        if (recyclerView != null && exposureTracker != null) {
            exposureTracker.onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING);
        }
        InlinePlayerController.getInstance().setLocked(getChildFragmentManager(), false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (recyclerView != null) {
            // Hidden and visibility changes are passed on only when the shared player's container
            // belongs to this list, so other pages' players are left alone.
            View root = recyclerView.findViewById(AppResources8.ViewIds.video_container_view);
            if (AutoPlayFragmentHolder.getInstance().isContainerView(root)) {
                AutoPlayFragmentHolder.getInstance().dispatchHiddenChanged(hidden);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisibleVisibleToUser) {
        super.setUserVisibleHint(isUserVisibleVisibleToUser);
        if (recyclerView != null) {
            View root = recyclerView.findViewById(AppResources8.ViewIds.video_container_view);
            if (AutoPlayFragmentHolder.getInstance().isContainerView(root)) {
                AutoPlayFragmentHolder.getInstance().setUserVisibleHint(isUserVisibleVisibleToUser);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only sets the flag. Later resumes schedule a delayed visibility check
        // if there are cards and no GIF is animating.
        if (resumed) {
            if (adapter != null && adapter.getItemCount() > 0 && !GifAutoPlayer.getInstance().isAnimating()) {
                scheduleExposureCheck();
            }
        } else {
            resumed = true;
        }
        InlinePlayerController.getInstance().setControlsVisible(getChildFragmentManager(), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // GIF playback is released and the inline controls are hidden while the page is not in
        // front.
        GifAutoPlayer.getInstance().release();

        InlinePlayerController.getInstance().setControlsVisible(getChildFragmentManager(), false);
    }

    @Override
    public void onStop() {
        super.onStop();
        InlinePlayerController.getInstance().setControlsVisible(getChildFragmentManager(), false);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending runnable and message, including delayed exposure
            // checks and the reminder fade.
            handler.removeCallbacksAndMessages(null);
        }
        if (recyclerView != null) {
            View containerView = recyclerView.findViewById(AppResources8.ViewIds.video_container_view);
            // The player is released with true only when this page was visible and owns the
            // container.
            if (pageVisible && AutoPlayFragmentHolder.getInstance().isContainerView(containerView)) {
                AutoPlayFragmentHolder.getInstance().release(true);
            }
        }

        // Unregistering is guarded, so pages that never registered skip it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @CallSuper
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are applied. Each request code is checked in its own if, so a
        // block that returns early ends the whole method.
        if (resultCode == Activity.RESULT_OK) {
            Bundle extra = data != null ? data.getExtras() : null;
            // Code 100 returns from a detail screen with fresh counts. Missing extras, inner cards
            // and a missing or negative dynamicId are ignored. For example, repostCount 5,
            // commentCount 2, likeCount 10 and isLike 1 are copied onto the card, then the row is
            // rebound with payload 2.
            if (requestCode == 100) {//额外添加数据回传 转发/评论/点赞
                if (extra == null || extra.getBoolean("isInnerCard", false) || extra.getLong("dynamicId", -1) < 0) {
                    return;
                }
                long dynamicId = extra.getLong("dynamicId", -1);
                // Bundle.getLong gives 0 for an absent key, so a missing count overwrites the
                // card's count with 0.
                long cmt = extra.getLong("repostCount");//转发
                long reply = extra.getLong("commentCount");//评论
                long like = extra.getLong("likeCount");//点赞
                if (adapter == null) {
                    return;
                }
                int pos = adapter.findPositionByDynamicId(dynamicId);
                int isLike = extra.getInt("isLike");
                // A deleted dynamic is removed by id instead of being updated.
                if (extra.getBoolean("isDelete")) {
                    onUserAction(dynamicId);
                    return;
                }
                FollowingCard followingCard = adapter.getItemAt(pos);
                if (followingCard == null) {
                    return;
                }

                followingCard.description.repost = cmt;
                followingCard.description.comment = reply;
                followingCard.description.like = like;
                followingCard.description.isLiked = isLike;
                adapter.notifyItemChanged(pos, 2);
            }

            // Code 101 means one card was reposted. Its repost count goes up by one and an ad
            // event is reported before the row is rebound.
            if (requestCode == 101) {//转发单个卡片
                if (extra == null) {
                    return;
                }
                long dynamicId = extra.getLong("dynamicId", -1);
                if (adapter == null) {
                    return;
                }
                int pos = adapter.findPositionByDynamicId(dynamicId);
                if (pos < 0) {
                    return;
                }
                FollowingCard card = adapter.getItemAt(pos);
                if (card != null) {
                    card.description.repost++;
                    GoodsCardHelper.reportAdEvent(card, "dynamic_repost_success");
                }
                adapter.notifyItemChanged(pos, 2);
            }

            if (requestCode == 12450) {
                // The account refresh runs on a background thread through Bolts. Its result is
                // discarded.
                Task.callInBackground(() -> {
                    BiliAccount.getInstance(getApplicationContext()).refreshAccountInfo();
                    return null;
                });
            }

            // Codes 102 and 103 carry the like state back from a viewer. The card is removed if
            // isDelete is set, otherwise its row is rebound with payload 2. Both steps are skipped
            // when the id is not found.
            if (requestCode == 103 || requestCode == 102) {
                if (extra == null || adapter == null) {
                    return;
                }
                long dynamicId = extra.getLong("dynamicId", -1);
                int isLike = extra.getInt("isLike");
                long like = extra.getLong("likeCount");
                int pos = adapter.findPositionByDynamicId(dynamicId);//拿到点了点赞的图片位置
                FollowingCard followingCard = adapter.getItemAt(pos);
                if (followingCard != null) {
                    followingCard.description.isLiked = isLike;
                    followingCard.description.like = like;
                    if (pos >= 0 && extra.getBoolean("isDelete", false)) {
                        removeItem(pos);
                    } else if (pos >= 0) {
                        adapter.notifyItemChanged(pos, 2);
                    }
                }
            }

            // Code 104 is the report screen started by onFollowStateAction. The keyboard is hidden
            // against the list's window and a success toast is shown.
            if (requestCode == 104 && getContext() != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && recyclerView != null) {
                    imm.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                }
                FollowingToast.showToastRes(getContext(), AppResources8.StringRes2.following_report_success);
            }
        }
    }

    @Override
    public void onResultCode(int textCode) {
        if (getContext() != null) {
            // textCode is a string resource id, resolved here and then handled like any other
            // message.
            onResultMessage(getContext().getString(textCode));
        }
    }

    @Override
    public void onResultMessage(String text) {
        // Null, empty and whitespace-only text is dropped. Other text is trimmed and shown through
        // the handler, so this can be called off the main thread.
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim()) && handler != null) {
            handler.post(() -> ToastHelper.showShort(getContext(), text.trim()));
        }
    }

    @Override
    public void showEmpty() {
        if (handler != null) {
            // Posted so the card count is read after pending adapter updates. Key 2 is shown only
            // when there are no cards.
            handler.post(() -> {
                if (adapter == null || adapter.getCardCount() <= 0) {
                    showState(2, true);
                }
            });
        }
    }

    @Override
    public void showError() {
        // Key 3 is shown only when no cards are loaded, so a failed page load keeps the cards
        // already shown.
        if (adapter == null || adapter.getCardCount() <= 0) {
            showState(3, true);
        }
    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void addNoMoreCard() {
        // -11009 is the card type of the footer. findCardPosition returning -1 ensures it is added
        // only once.
        if (adapter != null && adapter.findCardPosition(-11009) == -1 && adapter.getDataList() != null) {
            int size = adapter.getDataList().size();
            if (size > 0) {
                ((FollowingCard) adapter.getDataList().get(size - 1)).hideDivider = true;
                adapter.updateCard(size - 1);
            }
            adapter.insertCard(adapter.getItemCount(), new FollowingCard(-11009));
        }
    }

    @Override
    public void onFollowAction(FollowingCard card, long uid, boolean needToast) {
        if (card != null && presenter != null) {
            // The first argument is always the page uid. The target is the card's user when no
            // toast is wanted, and the passed uid otherwise.
            presenter.onCardFollow(this.uid, !needToast ? card.getUserId() : uid, needToast, card);
        }
    }


    @Override
    protected void onUnfollowAction(FollowingCard card, long uid, boolean needToast) {
        if (card != null && presenter != null) {
            // This uses the same choice of target as onFollowAction and also reports a
            // follow-cancel trace event.
            presenter.onCardUnfollow(this.uid, needToast ? uid : card.getUserId(), needToast, card);
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_follow_cancel")
                    .followingCard(card).build());
        }
    }

    @CallSuper
    @Override
    public void onFollowChanged(long uid, boolean needToast, FollowingCard card) {
        if (getContext() != null) {
            // Shows the unfollow-success tip, drops the uid from AttentionCache and updates the
            // adapter's follow state with true.
            onResultMessage(getContext().getString(AppResources8.StringRes2.tip_unfollow_succeed));
        }
        AttentionCache.getInstance().removeUid(uid);
        if (adapter != null) {
            adapter.updateFollowState(uid, true, needToast, card);
        }
    }

    @CallSuper
    @Override
    public void onFavoriteChanged(long uid, boolean needToast, FollowingCard card) {
        if (getContext() != null) {
            // Shows the follow-success tip, adds the uid to AttentionCache and updates the
            // adapter's follow state with false.
            onResultMessage(getContext().getString(AppResources8.StringRes2.tip_follow_succeed));
        }
        AttentionCache.getInstance().addUid(uid);

        if (adapter != null) {
            adapter.updateFollowState(uid, false, needToast, card);
        }
    }

    @Override
    public void onLikeChanged(View tag, FollowingCard card, @Nullable FollowingLikeState state) {
        if (card != null && adapter != null) {
            // Fake cards are found by business id, real ones by dynamic id. A card no longer in
            // the list is left untouched.
            int position = card.isFake ? adapter.findPositionByBusinessId(card.getBusinessId())
                    : adapter.findPositionByDynamicId(card.getDynamicId());
            if (position >= 0) {
                // The like is toggled locally and the count never goes below 0. For example, like
                // 0 with isLiked 1 becomes isLiked 0 with like still 0.
                if (card.isLiked() == 0) {
                    card.description.isLiked = 1;
                    card.description.like += 1;
                } else {
                    card.description.isLiked = 0;
                    if (card.description.like > 0) {
                        card.description.like -= 1;
                    } else {
                        card.description.like = 0;
                    }
                }
                View likeIcon = tag.findViewById(AppResources8.ViewIds.support_icon);
                // The icon tag holds at most one SvgaAnimationCallback. release() clears the tag
                // so a new one is attached next time.
                if (likeIcon.getTag() == null) {
                    likeIcon.setTag(new SvgaAnimationCallback());
                }
                adapter.notifyItemChanged(position, 0);
            }
        }
    }

    @Override
    public void onVoteChanged(FollowingCard card, @NonNull VoteExtend vote) {
        if (card != null && adapter != null) {
            int position = card.isFake ? adapter.findPositionByBusinessId(card.getBusinessId())
                    : adapter.findPositionByDynamicId(card.getDynamicId());
            if (position >= 0) {
                // Only the row is rebound, with payload 10. The vote itself is not read here.
                adapter.notifyItemChanged(position, 10);
            }
        }
    }

    @Override
    public boolean isViewAttached() {
        // Returns true when the fragment is not added, has no activity, or its activity is
        // finishing. From API 17 on, a destroyed activity also counts, because
        // Activity.isDestroyed exists only from that level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !isAdded() || getActivity() == null ||
                getActivity().isFinishing() || getActivity().isDestroyed()
                : !isAdded() || getActivity() == null || getActivity().isFinishing();
    }

    public void showAttentionLimitDialog() {
        // The dialog is shown only when isViewAttached returns false, that is, while the fragment
        // is added and its activity is still alive.
        if (!isViewAttached()) {
            AttentionLimitDialog dialog = new AttentionLimitDialog(getContext());
            dialog.show();
        }
    }

    @Override
    public void setEmptyState(final boolean state) {
        if (refreshLayout != null)
            refreshLayout.post(() -> {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(state);
            });
    }

    @Override
    public void showLoadingMore() {
        if (loadMoreListener != null) {
            loadMoreListener.showLoadMore();
        }
    }

    public void runThenRefresh(Runnable runnable) {
        // GIF playback is released before the caller's change runs. Visibility is checked again
        // 100ms later, so autoplay restarts on whatever rows are shown then.
        GifAutoPlayer.getInstance().release();
        runnable.run();
        if (recyclerView != null) {
            recyclerView.postDelayed(() -> {
                if (autoPlayHelper != null) {
                    autoPlayHelper.checkVisibility(recyclerView);
                }
            }, 100);
        }
    }

    //------------------------------ card event begin ------------------------------------------------------------------------------
    public void isActivityCardWithoutSketch(@NonNull FollowingCard card) {
        // Reporting chain for each exposed card, in order: card-show trace, game bottom event,
        // exposure with like tracking, topic exposure, live status, and finally the goods
        // "item_show" event.
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_show")
                .followingCard(card)
                .args1(card.getCardIdForOnCardShow())
                .build());

        deleteCard(card);
        DynamicTraceReporter.reportExposure(card, DynamicTraceReporter.buildLikeTrackMap(card));
        confirmDelete(card);
        onCardBackgroundClick(card);

        // For a repost, goods data comes from the repost's own extension. In both branches only
        // the first mall entry's cardType is reported, and a card without goods stops here.
        if (card.isRepostCard()) {//转发卡上报
            RepostFollowingCard repostCard = (RepostFollowingCard) card.cardInfo;
            if (repostCard == null || repostCard.extension == null || repostCard.extension.openGoods == null
                    || repostCard.extension.openGoods.mallInfos == null || repostCard.extension.openGoods.mallInfos.size() <= 0) {
                return;
            }

            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("item_show")
                    .followingCard(card)
                    .args(String.valueOf(repostCard.extension.openGoods.mallInfos.get(0).cardType))
                    .args1(repostCard.extension.openGoods.getGoodsId())
                    .build());
        } else { //原创卡上报
            if (card.extension == null || card.extension.openGoods == null
                    || card.extension.openGoods.mallInfos == null || card.extension.openGoods.mallInfos.size() <= 0) {
                return;
            }

            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("item_show")
                    .followingCard(card)
                    .args(String.valueOf(card.extension.openGoods.mallInfos.get(0).cardType))
                    .args1(card.extension.openGoods.getGoodsId())
                    .build());
        }
    }

    protected void confirmDelete(@NonNull FollowingCard card) {
        //TopicList
        ITopicLabelBean littleTopic = card.getLitteTopic();
        // Reports the topic exposure when the card has a topic label and either the page tab is
        // "detail" or the label is shown.
        boolean reportEvent = littleTopic != null && (FollowingTracePageTab.INSTANCE.getPageTab().equals("detail")
            || littleTopic.isShow());
        if (reportEvent) {
            DynamicTraceReporter.reportExposure(card, "feed-card.topic-card.show");
        }
    }

    protected void onCardBackgroundClick(@NonNull FollowingCard t) {
        if (t.inLive()) {
            // The room id is used only when the profile carries live info, otherwise an empty id
            // is reported.
            String allianceId = "";
            if (t.description != null && t.description.profile != null && t.description.profile.liveInfo != null) {
                allianceId = String.valueOf(t.description.profile.liveInfo.roomId);
            }
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_live_now_show")
                    .origType("live")
                    .origId(allianceId)
                    .pageTab()
                    .status()
                    .build());
        }
    }

    protected void deleteCard(@NotNull FollowingCard card) {
        // The first callback does nothing. The game-show event is sent only when the helper calls
        // the second callback with bottom details.
        CardActionHelper.handleBottomDetails(card, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return null;
            }
        }, new Function1<BottomInfo.BottomDetails, Unit>() {
            @Override
            public Unit invoke(BottomInfo.BottomDetails bottomInfo) {
                DynamicTraceReporter.reportEvent(FollowingTracePageTab.INSTANCE.getPageTab(), "feed-card.game.show", DynamicTraceReporter.buildTrackMap(card, false));
                return null;
            }
        });
    }
    //------------------------------ card event end ---------------------------------------------------------------------------------


    //-----------------------------FollowingCardActionListener event begin--------------------------------------------------------------
    @CallSuper
    @Override
    public void onRefresh() {
        // Paging state is reset, the inline player is stopped if this visible page owns it, and
        // the spinner is shown. Subclasses call super and then start their own load.
        if (loadMoreListener != null) {
            loadMoreListener.resetLoadState();
        }
        if (recyclerView != null) {
            View root = recyclerView.findViewById(AppResources8.ViewIds.video_container_view);
            if (pageVisible && AutoPlayFragmentHolder.getInstance().isContainerView(root)) {
                AutoPlayFragmentHolder.getInstance().stop();
            }
        }
        setEmptyState(true);
    }

    /**
     * A follow that the server asks to try again (22006) reloads the list.
     */
    @Override
    public void retry() {
        onRefresh();
    }

    @Override
    public void onRefreshAction() {
        if (recyclerView != null) {
            // The list jumps to the top without animation before reloading.
            recyclerView.scrollToPosition(0);
        }
        onRefresh();
    }

    @Override
    protected void onAbstractAction(long dynamicId) {
        // Both the shared inline player and all music playback are stopped.
        AutoPlayFragmentHolder.getInstance().stop();
        MusicPlaybackHelper.releaseAll(getContext());
    }

    @Override
    protected void onUserAction(long dynamicId) {
        if (adapter != null) {
            // Also used by request code 100 when the detail screen reports a deletion.
            adapter.removeByDynamicId(dynamicId);
        }
    }

    @Override
    protected void onRangeAction(long upTime, long downTime) {
        if (presenter != null) {
            // The up and down times are passed through unchanged to the presenter.
            presenter.markRead(upTime, downTime);
        }
    }

    @Override
    protected void onCardAction(View tar, FollowingCard card) {
        if (presenter != null) {
            presenter.onAvatarClick(tar, uid, card);
        }
    }


    @Override
    protected void onVoteAction(FollowingCard card, @NonNull VoteExtend vote, @NonNull String voteMsg, @NonNull String voteScheme) {
        if (presenter != null) {
            presenter.onVoteClick(uid, card, vote, voteMsg, voteScheme);
        }
    }

    @Override
    protected void onFollowStateAction(FollowingCard card) {
        // Missing text falls back to a label for the card's type. The report title joins the user
        // name and text with a full-width colon, so a missing user name leaves just the colon and
        // text.
        String showText = card.getShowText();
        String userName = card.getDescription() != null && card.getDescription().profile != null
                && card.getDescription().profile.info != null ? card.getDescription().profile.info.userName : "";
        if (TextUtils.isEmpty(showText)) {
            showText = getTypeLabel(card.getCardType());
        }
        // Request code 104 is handled in onActivityResult once the report succeeds.
        startActivityForResult(FollowingReportFragment.newIntent(getContext(), card.getDynamicId(), card.getUserId(),
                userName + "\uFF1A" + showText), 104);
    }

    @Override
    protected void onShareImAction(FollowingCard card) {
        if (shareTipHelper == null) {
            shareTipHelper = new ShareTipHelper(getContext());
        }
        Bundle bundle = buildShareBundle(card);
        // One-shot route: the share screen calls it back with share_result 1 for start, 2 for
        // result, and anything else for end. The route is released after its first call.
        Router.getGlobal().register("action://im/share-result", (routeRequest) -> {
            Bundle b = routeRequest.extras;
            if (b != null && shareTipHelper != null) {
                int shareResult = b.getInt("share_result", 0);
                if (shareResult == 1) {
                    shareTipHelper.onShareStart(b);
                } else if (shareResult == 2) {
                    shareTipHelper.onShareResult(b);
                } else {
                    shareTipHelper.onShareEnd(b);
                }
            }
            Router.getGlobal().release("action://im/share-result");
            return null;
        });
        // The callback route is put into the bundle so the share screen knows where to report.
        bundle.putString("share_callback_url", "action://im/share-result");
        FollowingRouteHelper.shareToIm(getContext(), bundle);
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_share_to_im")
                .dynamicType(card.traceDynamicType())
                .dynamicId(String.valueOf(card.getDynamicId()))
                .pageTab()
                .status()
                .mark(card.traceMark())
                .build());
        // Time on this page is marked as spent in a sub-page while the share screen is open.
        FollowingDuration.INSTANCE.onSubPage();
    }

    @Override
    public void onMusicAction(FollowingCard followingCard, MusicCard musicCard) {
        MusicPlaybackHelper.playMusicCard(getActivity(), musicCard);
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_music_play")
                .followingCard(followingCard)
                .build());
        DynamicTraceReporter.reportClick(followingCard, "feed-card-music.0.click");
    }

    private Bundle buildShareBundle(FollowingCard card) {
        return new FollowingCardUtils.ShareBundleBuilder()
                .setCoverUrl(card.getShareCover())
                .setTitle(card.getShareTitle())
                .setContentId(card.getShareContentId())
                .setContentType(getShareType(card))
                .setAuthorName(card.getSharedUserName())
                .setDescription(card.getShareRepostContent())
                .setContentUrl(card.getShareJumpUrl())
                .build();
    }

    private int getShareType(FollowingCard card) {
        // A null card maps to -1, otherwise the card's tag type is used.
        return card == null ? -1 : FollowingCardUtils.getCardTagType(card);
    }

    @Override
    public void onCardDetailAction(FollowingCard card) {
        if (presenter != null) {
            presenter.onCardShare(getContext(), card);
        }
    }

    @Override
    public void onCardMenuAction(FollowingCard card) {
        if (presenter != null) {
            presenter.onCardOpen(getContext(), card);
        }
    }

    @Override
    public void onCardClick(Context context, FollowingCard card) {
        // The loading footer is hidden before the detail screen opens.
        setEndState(false);
        CardRouter.openDynamicDetail(this, card, false, card.getType(), 0);
    }
    //-----------------------------FollowingCardActionListener event end------------------------------------------------------------

    @Override
    public void setEndState(boolean state) {
        if (loadingView != null) {
            if (state) {
                // Only loadingView changes here. The list state views are left alone.
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    public void scheduleExposureDelayed(int delay) {
        // Nothing is scheduled while a GIF is animating. Otherwise the autoplay visibility check
        // runs after delay milliseconds, and only if the view still exists then.
        if (!GifAutoPlayer.getInstance().isAnimating() && handler != null) {
            handler.postDelayed(() -> {
                if (autoPlayHelper != null && recyclerView != null) {
                    autoPlayHelper.checkVisibility(recyclerView);
                }
            }, delay);
        }
    }

    public void scheduleExposureCheck() {
        // Waits half a second so the list can settle before autoplay checks visibility.
        scheduleExposureDelayed(500);
    }

    public void scrollToTop2() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    protected boolean isAtTop() {
        // An offset of 1 also counts as the top because of the one-pixel nudge from the refresh
        // callback.
        return recyclerView != null && (recyclerView.computeVerticalScrollOffset() == 0 || recyclerView.computeVerticalScrollOffset() == 1);
    }

    protected void showOnlyState(int state) {
        // Exactly the view under the given key is made VISIBLE and every other entry GONE. Null
        // entries are skipped, and an unknown key hides all of them.
        if (stateViews != null && stateViews.size() > 0) {
            for (int i = 0; i < stateViews.size(); i++) {
                if (stateViews.keyAt(i) == state) {
                    if (stateViews.valueAt(i) != null) {
                        stateViews.valueAt(i).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (stateViews.valueAt(i) != null) {
                        stateViews.valueAt(i).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    protected void showState(int state, boolean clear) {
        if (stateViews != null && stateViews.size() > 0) {
            // Any state other than the list first hides both the failure and empty views.
            if (state != 1) {
                if (failView != null) {
                    failView.setVisibility(View.GONE);
                }
                if (noFollowingView != null) {
                    noFollowingView.setVisibility(View.GONE);
                }
            }

            // real means no cards are loaded. The failure and empty views are only shown in that
            // case.
            boolean real = true;
            if (adapter != null && adapter.getCardCount() > 0) {
                real = false;
            }
            // With clear set, only the target is shown and the list view is never hidden. For
            // example, showState(2, true) with 0 cards hides both placeholders, shows failView and
            // leaves the list as it was. Without clear, the view is shown exclusively through
            // showOnlyState.
            if (clear) {
                View view = stateViews.get(state);
                if (view != null) {
                    if (state == 3 && real) {
                        view.setVisibility(View.VISIBLE);
                    } else if (state == 2 && real) {
                        view.setVisibility(View.VISIBLE);
                    } else if (state == 1) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                showOnlyState(state);
            }
        }
    }

    private int onRetryClicked() {
        // Backs the paging listener's item total, and is 0 before an adapter exists.
        return adapter == null ? 0 : adapter.getCardCount();
    }

    protected void removeItem(int pos) {
        if (adapter != null) {
            adapter.removeAt(pos);
        }
    }

    private String getTypeLabel(int dynamicType) {
        String label = "";
        // Card types 8, 1, 2, 64, 256 and 16 each have their own label. Any other type gets the
        // generic label.
        switch (dynamicType) {
            case 8:
                label = getApplicationContext().getString(AppResources8.StringRes2.following_video);
                break;
            case 1:
                label = getApplicationContext().getString(AppResources8.StringRes2.following_repost_dynamic);
                break;
            case 2:
                label = getApplicationContext().getString(AppResources8.StringRes2.following_painting);
                break;
            case 64:
                label = getApplicationContext().getString(AppResources8.StringRes2.following_zhuanlan);
                break;
            case 256:
                label = getApplicationContext().getString(AppResources8.StringRes2.following_music);
                break;
            case 16:
                label = getApplicationContext().getString(AppResources8.StringRes2.following_video_clip);
                break;
            default:
                label = getApplicationContext().getString(AppResources8.StringRes2.dynamic);
                break;
        }
        return label;
    }


    @Override
    public void postDelayed(Runnable task, long delayMillis) {
        // The task is dropped when there is no list view.
        if (recyclerView != null) {
            recyclerView.postDelayed(task, delayMillis);
        }
    }

    /**
     * check if ugc pay card
     */
    protected boolean isUgcPayCard(int pos) {
        boolean ugc = false;
        // The position must be in range and hold a card. Only non-fake cards whose original type
        // is 8 are checked, and a repost is checked through its original card.
        if (adapter != null && adapter.getItemAt(pos) != null && pos >= 0 && pos <= adapter.getItemCount() - 1) {
            FollowingCard card = adapter.getItemAt(pos);
            if (card != null && !card.isFake && card.getOriginalType() == 8) {
                VideoCard vc = card.isRepostCard() && card.cardInfo != null
                        ? (VideoCard) ((RepostFollowingCard) card.cardInfo).originalCard : (VideoCard) card.cardInfo;
                ugc = null != vc && vc.isUgcPay();
            }
        }
        return ugc;
    }

    protected void playVideo(int pos, View ct) {
        // Checked again because this runs from a post and the list may have changed since. The
        // holder must also be laid out at pos, or nothing plays.
        if (adapter != null && adapter.getItemAt(pos) != null && pos >= 0 && pos <= adapter.getItemCount() - 1 && ct != null && recyclerView != null) {
            CardViewHolder holder = (CardViewHolder) recyclerView.findViewHolderForLayoutPosition(pos);
            if (holder != null) {
                FollowingCard card = adapter.getItemAt(pos);
                if (card == null || card.isFake) {
                    return;
                }
                Context context = getContext();
                if (context == null) {
                    return;
                }

                // Type 8 plays as a normal video, and a repost uses the original card in place of
                // its own.
                if (card.getOriginalType() == 8) {
                    VideoCard vc = card.isRepostCard() && card.cardInfo != null
                            ? (VideoCard) ((RepostFollowingCard) card.cardInfo).originalCard : (VideoCard) card.cardInfo;
                    if (vc == null) {
                        return;
                    }
                    VideoCardDataProvider provider = new VideoCardDataProvider();
                    PlayerParams playerParams = provider.buildPlayerParams(vc, card.isRepostCard());
                    VideoCardItem item = new VideoCardItem(this, -1);

                    item.playVideo(FollowingListFragment.this, (ViewGroup) ct, card, playerParams, vc, card.isRepostCard());
                }
                if (card.getOriginalType() == 16) {
                    VideoClipCard video = card.isRepostCard() && card.cardInfo != null
                            ? (VideoClipCard) ((RepostFollowingCard) card.cardInfo).originalCard : (VideoClipCard) card.cardInfo;
                    if (video == null) {
                        return;
                    }
                    // Clip and drama players take the row index from the item view's Integer tag,
                    // falling back to 0.
                    int position = 0;
                    if (holder.itemView.getTag() instanceof Integer) {
                        position = (Integer) holder.itemView.getTag();
                    }
                    PlayerParams playerParams =
                        new VideoClipCardExtractor().buildPlayerParams(context, video, position);
                    VideoClipCardPresenter presenter = new VideoClipCardPresenter(FollowingListFragment.this, position);
                    presenter.startAutoPlay(FollowingListFragment.this, (ViewGroup) ct, card, playerParams, holder, video, position);
                }
                // These type values all play as dramas through DramaCardBinder.
                if (card.getOriginalType() == 512 || card.getOriginalType() == -512 ||
                    card.getOriginalType() == 4097 || card.getOriginalType() == 4098 ||
                    card.getOriginalType() == 4099 || card.getOriginalType() == 4100 ||
                    card.getOriginalType() == 4101) {
                    NewDramaCard drm = card.isRepostCard() && card.cardInfo != null
                            ? (NewDramaCard) ((RepostFollowingCard) card.cardInfo).originalCard : (NewDramaCard) card.cardInfo;
                    if (drm != null) {
                        int pos1 = 0;
                        if (holder.itemView.getTag() instanceof Integer) {
                            pos1 = (Integer) holder.itemView.getTag();
                        }
                        DramaCardInfoProvider provider = new DramaCardInfoProvider(context);
                        PlayerParams playerParams = provider.buildPlayerParams(context, drm, card.isRepostCard());
                        DramaCardBinder item = new DramaCardBinder(FollowingListFragment.this, pos1);
                        item.playAutoPlay(FollowingListFragment.this, (ViewGroup) ct, card, playerParams, drm, card.isRepostCard());
                    }
                }
            }
        }
    }

    @Override
    public void onPreparePlay() {
        super.onPreparePlay();
        if (adapter != null) {
            // The holder's card list is replaced with the adapter's current mediaList so playback
            // sees the same order as the list.
            cardHolder.getCards().clear();
            cardHolder.getCards().addAll(adapter.mediaList);
        }
    }

    @Override
    public void onMoreClick() {
        // The topic list's "more" opens the hot topic list.
        startActivity(HotTopicListActivity.getStartIntent(getContext()));
    }

    @Override
    protected void onCardStatusAction(FollowingCard<Object> data) {
        if (adapter != null) {
            // Only cards whose delegate is a BasePresenterDelegate are handled. Their index in
            // mediaList is used as the adapter position, and any exception is sent to
            // ErrorReporter2 instead of propagating.
            BaseCardAdapter binder = adapter.getDelegate(data.getType());
            if (binder instanceof BasePresenterDelegate) {
                if (adapter.mediaList != null) {
                    int pst = adapter.mediaList.indexOf(data);
                    if (pst != -1) {
                        try {
                            if (recyclerView != null) {
                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(pst);
                                ((BasePresenterDelegate) binder).onCardClick(holder.itemView, data);
                            }
                        } catch (Exception e) {
                            ErrorReporter2.report(e);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onFollowCard(FollowingCard card) {
        super.onFollowCard(card);
        // Recommended cards send the hot-follow event. Topic pages (see hideLocation) send the
        // topic-page follow event. Other pages send nothing extra.
        if (card.isRecommendCard()) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_hot_follow")
                    .followingCard(card)
                    .build());
        } else if (hideLocation()) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_topic_page_follow")
                    .followingCard(card)
                    .build());
        }
    }

    private boolean hideLocation() {
        // True for topic types 14, 21 and 26.
        return getTopicType() == 14 || getTopicType() == 21 || getTopicType() == 26;
    }

    @Override
    protected void onCardAttached(FollowingCard card) {
        super.onCardAttached(card);
        // Mirrors onFollowCard with the unfollow events. onFollowClick calls it after
        // confirmUnfollow.
        if (card.isRecommendCard()) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_hot_unfollow")
                    .followingCard(card)
                    .build());
        } else if (hideLocation()) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_topic_page_unfollow")
                    .followingCard(card)
                    .build());
        }
    }

    @Override
    public void onCardClicked(FollowingCard card, View view) {
        super.onCardClicked(card, view);
        // Outside the "detail" tab, for cards not fetched by a recommend request, a menu is built
        // from the viewer's mid and the dynamic id. Otherwise the click toggles follow.
        if (!"detail".equals(FollowingTracePageTab.INSTANCE.getPageTab()) && !card.isRecommendRequest) {
            long mid = BiliAccount.getInstance(getContext()).getMid();
            long rid = card.getDynamicId();
            MenuHelper.showMenu(getContext(), view, buildHotMenuItems(card, mid, rid));
        } else {
            onFollowClick(card);
        }
    }

    @Override
    public void onButtonAction(StatefulButton bt, @NonNull FollowingCard card, int voteId) {
        // Only a vote not yet cast is submitted. Being not logged in starts login and cancels the
        // vote.
        if (card.vote != null && !card.vote.isLiked()) {
            Context context = getContext();
            new VoteSubscribePresenter(card.vote).submitVote(bt.getContext(), new VoteCallback() {
                @Override
                public boolean canVote() {
                    if (AccountLoginHelper.isLoggedIn(context)) {
                        return true;
                    }
                    AccountLoginHelper.startLoginFromFragment(FollowingListFragment.this, 0);
                    return false;
                }

                @Override
                public boolean isEnabled() {
                    return getActivity() != null && !getActivity().isFinishing();
                }

                @Override
                public void onVoteDisplay(boolean isVoted) {
                }

                @Override
                public void onVoteState(boolean state) {
                    DynamicTraceReporter.reportClick(card, "feed-card.poll.click");
                }

                @Override
                public void onVoteSuccess(boolean single, @NotNull String title, int displayState) {
                    // The display state from the server is stored, the row is rebound with payload
                    // 11 and the returned title is toasted.
                    card.vote.updateStatus(displayState);
                    if (adapter != null) {
                        adapter.notifyItemChanged(adapter.findPositionByDynamicId(card.getDynamicId()), 11);
                    }
                    ToastHelper.showShort(context, title);
                }

                @Override
                public void onVoteError(boolean single, @Nullable Throwable t) {
                    // Only API errors with a message are shown. Other errors are silent.
                    if (t instanceof BiliApiException) {
                        BiliApiException ex = (BiliApiException) t;
                        if (!TextUtils.isEmpty(ex.getMessage())) {
                            ToastHelper.showShort(context, ex.getMessage());
                        }
                    }
                }
            });
        }
    }

    protected void onFollowClick(FollowingCard card) {
        // An unfollowed card needs a logged-in user to follow. A followed card asks for unfollow
        // confirmation with uid -1 and no toast, then reports the unfollow event.
        if (!card.parseAttribute.isFollowed) {
            if (!BiliAccount.getInstance(getContext()).isLoggedIn()) {
                AccountLoginHelper.startLoginFromFragment(this, 0);
            } else {
                onFollowCard(card);
            }
        } else {
            confirmUnfollow(card, -1L, false);
            onCardAttached(card);
        }
    }

    @Override
    public void onCardRemoveAction(@Nullable FollowingCard card) {
        if (adapter != null) {
            adapter.removeCard(card);
        }
    }

    /**
     * Lives in the like icon's tag and remembers the anchor view and the dismiss handle of the
     * animation it started.
     */
    private class SvgaAnimationCallback implements CardActions {
        private TintSvgaContainerFrameLayout.DismissCallback callback;
        private View corner;

        @Override
        public void bindClick(View tar, String imageUrl, SvgaAnimationFragment.SvgaAnimationListener listener) {
            if (svgaContainer != null && tar != null) {
                corner = tar;
                // The animation is anchored on tar, and the returned handle is kept so release can
                // dismiss it.
                callback = svgaContainer.showSvga(tar, getChildFragmentManager(), imageUrl, listener);
            }
        }

        @Override
        public void release() {
            if (svgaContainer != null && callback != null && corner != null) {
                // Dismisses the animation and clears the anchor's tag, so onLikeChanged attaches a
                // fresh callback next time.
                callback.dismiss();
                callback = null;
                corner.setTag(null);
                corner = null;
            }
        }
    }

    public class ShareTipHelper extends ShareToImHandler {
        ShareTipHelper(Context context) {
            super(context);
        }

        @Override
        public void onShareStart(Bundle b) {
            if (shareReminderView != null) {
                // The banner slides up by reminderHeight and becomes opaque as the slide starts.
                // Two seconds after the slide ends it fades over 250ms, then turns INVISIBLE and
                // its translation is restored by the same reminderHeight.
                shareReminderView.animate().translationYBy(-reminderHeight).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (shareReminderView != null) {
                            shareReminderView.setAlpha(1.0f);
                            shareReminderView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (handler != null) {
                            handler.postDelayed(() -> {
                                if (shareReminderView != null) {
                                    shareReminderView.animate().alphaBy(-1f).setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            if (shareReminderView != null) {
                                                shareReminderView.setVisibility(View.INVISIBLE);
                                                shareReminderView.setTranslationY(shareReminderView.getTranslationY() + reminderHeight);
                                            }
                                        }
                                    }).setInterpolator(new AccelerateInterpolator())
                                            .setDuration(250).start();
                                }
                            }, 2000);
                        }
                    }
                }).start();
                // With no bundle, the click does nothing. Otherwise a click opens the share target
                // read from share_to_where and share_to_id, each defaulting to 0.
                if (b == null) {
                    shareReminderView.setOnClickListener(null);
                } else {
                    int shareToWhere = b.getInt("share_to_where", 0);
                    long shareToId = b.getLong("share_to_id", 0);
                    shareReminderView.setOnClickListener(v -> FollowingRouteHelper.shareTo(getContext(), shareToWhere, shareToId));
                }
            }
        }
    }
}
