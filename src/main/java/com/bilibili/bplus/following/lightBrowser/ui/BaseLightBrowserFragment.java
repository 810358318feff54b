/*
 * Base fragment for a full-screen card browser page: it parses a card from its arguments, builds a
 * layout supplied by a subclass, and shows or hides a bottom interaction area and the host
 * activity's top bar through messages posted to a main-thread Handler. Layout callbacks
 * (BrowserCallback), lifecycle methods and presenter replies all go through onBrowserShown,
 * dismissBrowser, onBrowserHidden or scheduleAutoHide. Each of these first clears pending
 * show/hide messages, so only the newest request runs. parseArguments runs in onCreate, before
 * onCreateView builds the views and onViewCreated creates the presenter. Like, share and comment
 * clicks go to the presenter, which answers through the view contract methods, and a comment child
 * fragment is attached on demand and removed in onDismissed.
 */
package com.bilibili.bplus.following.lightBrowser.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.AccountLoginHelper;
import app.AppResources8;
import app.BaseFragment;
import app.player.ForegroundMonitor2;
import app.player.LogFacade;
import app.player.PageTrackUtils;
import app.player.TraceTitleUtil;
import app.player.ToastHelper;
import app.player.TrackablePage;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardStore;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.net.entity.FollowingLikeState;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.TraceTagMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小屏builder的页面基类
 *
 * @param <T> 传入的卡片类型
 */
public abstract class BaseLightBrowserFragment<T> extends BaseFragment implements TrackablePage,
        BrowserContracts.BrowserViewContract {
    /**
     * Message codes for uiHandler: hide the controls, show them with no time limit, and show them
     * and then hide them after a delay. They only need to differ from each other.
     */
    private static final int PARAM_HIDE_CONTROLS = 10001;
    private static final int PARAM_SHOW_NOLIMIT = 10002;
    private static final int PARAM_SHOW_DELAYED_HIDE = 10003;

    /**
     * Created by scrollToPosition and reused only while still added; once removed, the next
     * request builds a new instance.
     */
    private Fragment commentFragment; // 评论容器fragment
    private FrameLayout commentContainer;
    private BrowserCardLayout browserView; // 根布局
    protected View descView; // 底部点赞、评论、转发、播放按钮所在区域的布局
    /**
     * Target visibility of descView, set before a fade starts, so repeated show or hide calls made
     * during the fade return early. The hide animation's end listener applies whatever value this
     * field holds when the fade finishes.
     */
    protected int descVisibility; // 周期性控制互动区域显隐，用于延迟hide的时候取当前的结果，保证hide动画的正常进行。
    protected boolean isToComment = false; // 是否直接显示评论区域
    /**
     * Set through setInteractionEnabled; together with isInteractionLocked it blocks the like,
     * share, comment and collapse handling in BrowserCallback through isInteractionBlocked.
     */
    private boolean isLiking = false;
    private boolean isInteractionLocked = false; // 互动状态被锁定，不允许继续进行互动

    /**
     * Default of -1 is passed as is to TraceTagMapper when buildArguments runs before setJumpFrom
     * or setPageType.
     */
    protected int jumpFrom = -1; // 跳转自哪里
    protected int pageType = -1; //跳转自哪个分区
    /**
     * Filled in parseArguments from the repost item, the painting item or the subclass default.
     */
    protected long replyCount = 0; //评论cout
    protected FollowingCard card; // 基础卡片内容
    /**
     * For repost cards this is the inner original card; otherwise it is card.cardInfo itself. Both
     * come from an unchecked cast to T.
     */
    protected T originalCard; // 被装饰的转发任务卡片内容
    private BrowserContracts.BrowserPageContract presenter;
    /**
     * Read from the "extra" bundle. A value of 0 makes the layout listener open comments with the
     * keyboard shown.
     */
    private long beforeReplayCount; // 传入的评论的数目
    private FollowingCardStore extraData;// 透传的extra数据

    /**
     * The handler runs on the main thread, so view changes requested from any thread happen there.
     * descVisible is read before any change, so onControlsVisibilityChanged fires only when the
     * visibility seen while handling the message differs from the target. For example, a show
     * message while descView is already visible fires no callback.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper(), message -> {
        boolean descVisible = descView.getVisibility() == View.VISIBLE;

        switch (message.what) {
            // 去控制器：去掉控制器
            case PARAM_HIDE_CONTROLS:
                hideDescView();
                hideActivityBars();
                if (descVisible) { // 之前是展示的
                    onControlsVisibilityChanged(false);
                }
                break;

            // 显示控制器：展示控制器
            case PARAM_SHOW_NOLIMIT:
                showDescView();
                showActivityBars();
                if (!descVisible) { // 之前是隐藏的
                    onControlsVisibilityChanged(true);
                }
                break;

            // 显示控制器：展示控制器并在5s后自动隐藏
            case PARAM_SHOW_DELAYED_HIDE:
                showDescView();
                showActivityBars();
                if (!descVisible) { // 之前是隐藏的
                    onControlsVisibilityChanged(true);
                }
                // After showing, a delayed hide is queued. Because scheduleAutoHide and every
                // other entry point clear queued messages first, any later show or hide request
                // cancels this timer.
                scheduleAutoHide();
                break;
            default:
                // do nothing
        }
        return true;
    });

    /**
     * Once the layout finishes and isToComment is set, the comment panel opens through the
     * presenter. The keyboard is requested only when no comment count came in the extras.
     */
    private BrowserCardLayout.LayoutFinishListener layoutListener = new BrowserCardLayout.LayoutFinishListener() {
        @Override
        public void onLayoutFinished() {
            if (isToComment) {
                // 直接打开评论区域
                presenter.onPageScrolled(getOid(), getCommentType(), beforeReplayCount == 0);
            }
        }
    };

    @Override
    protected void reportPageShow() {
        super.reportPageShow();
    }

    @Override
    protected void reportPageHide() {
        super.reportPageHide();
        // Drops queued show/hide messages so none of them run while the page is hidden.
        bindCardData();// 取消所有的消息
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Page params are built from the card that parseArguments set in onCreate, so registering
        // here already includes dynamic_id.
        ForegroundMonitor2.getInstance().registerPage(this, getPageName(), getPageParams());
        // A failure here is only logged, but other methods use browserView and commentContainer
        // directly. createBrowserView must therefore return a BrowserCardLayout that holds a
        // FrameLayout with the comment_bg id.
        try {
            browserView = (BrowserCardLayout) createBrowserView();
            browserView.setOnLayoutFinishListener(layoutListener);
            descView = browserView.findViewById(AppResources8.ViewIds.desc_controller);
            commentContainer = (FrameLayout) browserView.findViewById(AppResources8.ViewIds.comment_bg);
        } catch (Exception e) {
            LogFacade.logError(e);
        }
        return browserView; // 生成不同的布局
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        browserView.setContainerCallback(createContainerCallback());
        // Tapping the dimmed backdrop collapses the comment panel. The backdrop stays
        // non-clickable until scrollToPosition opens comments, and onDismissed sets it back.
        // clickCommentArea also uses this flag to tell whether the panel is open.
        commentContainer.setOnClickListener(v -> browserView.smoothCollapse());
        commentContainer.setClickable(false);// 打开评论区域的时候设置为true
        // The presenter is created once and kept when the view is recreated.
        if (presenter == null) {
            presenter = createPresenter();
        }
    }

    protected BrowserCardLayout.ContainerCallback createContainerCallback() {
        return new BrowserCallback();
    }

    /**
     * 去控制器动画
     */
    protected Animator createHideAnimator(@NonNull View target) {
        // Fades alpha from 1 to 0; subclasses may override it, and hideDescView applies the final
        // visibility when the returned animator ends.
        return ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
    }

    /**
     * 显示控制器动画
     */
    protected Animator createShowAnimator(@NonNull View target) {
        return ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
    }

    @Override
    protected final boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public String getPageName() {
        return DynamicTraceReporter.buildDynamicKey("dt-minibrowser", "0.0.pv");
    }

    @Override
    public Bundle getPageParams() {
        // Rebuilt on every call from the current jumpFrom, pageType, card and extraData.
        return buildArguments(jumpFrom);
    }

    /**
     * The setters return this for chaining, and they only affect tracking if called before page
     * params are read.
     */
    public BaseLightBrowserFragment<T> setJumpFrom(int jumpFrom) {
        this.jumpFrom = jumpFrom;
        return this;
    }

    public BaseLightBrowserFragment<T> setPageType(int pageType) {
        this.pageType = pageType;
        return this;
    }

    public BaseLightBrowserFragment<T> setExtraData(FollowingCardStore extraData) {
        this.extraData = extraData;
        return this;
    }

    /**
     * The "page" key is added only when the mapped tab name is not "0". For "topic" or "cos"
     * pages, each filter pair from extraData is also added, and a repeated key overwrites the
     * earlier value because putString replaces entries.
     */
    public Bundle buildArguments(int jumpFrom) {
        Bundle bundle = new Bundle();
        bundle.putString("minibrowser_type", getMinibrowserType());
        bundle.putString("jump_from", TraceTagMapper.pageTabCode(jumpFrom, card));
        if (card != null) {
            bundle.putString("dynamic_id", String.valueOf(card.getDynamicId()));
        }
        String page = TraceTagMapper.pageTabName(pageType, card);
        if (!"0".equals(page)) { //如果不是0，就将参数放进去
            bundle.putString("page", page);
        }

        if ("topic".equals(page) || "cos".equals(page)) { //添加话题 cosplay的参数
            if (extraData != null) {
                for (Pair<String, String> pair : extraData.buildFilterPairs("tabsBean", "topicName")) {
                    bundle.putString(pair.first, pair.second);
                }
            }
        }
        return bundle;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps the foreground monitor's page visibility in step with the pager's visibility hint.
        ForegroundMonitor2.getInstance().onUserVisibleHintChanged(this, isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 移除所有待处理的显隐消息。
     */
    private void bindCardData() {
        // Removes all three message kinds. Every show/hide entry point calls this first, so at
        // most the newest request stays queued.
        uiHandler.removeMessages(PARAM_HIDE_CONTROLS);
        uiHandler.removeMessages(PARAM_SHOW_NOLIMIT);
        uiHandler.removeMessages(PARAM_SHOW_DELAYED_HIDE);
    }

    /**
     * 显示互动区域
     */
    @Override
    public void onBrowserShown() {
        bindCardData();
        // Shows the controls with no auto-hide, which also cancels any pending delayed hide.
        uiHandler.sendEmptyMessage(PARAM_SHOW_NOLIMIT); // 这里显示

    }

    /**
     * 显示互动区域，5s后自动隐藏
     */
    @Override
    public void dismissBrowser() {
        bindCardData();
        // The handler shows the area and then calls scheduleAutoHide, so it hides 5000 ms later
        // unless another request arrives first.
        uiHandler.sendEmptyMessage(PARAM_SHOW_DELAYED_HIDE); // 这里显示
    }

    @Override
    public void onBrowserHidden() {
        bindCardData();
        uiHandler.sendEmptyMessage(PARAM_HIDE_CONTROLS);
    }

    /**
     * 延时隐藏互动区域
     */
    public void scheduleAutoHide() {
        bindCardData();
        // 5 * 1000 ms = 5000 ms until PARAM_HIDE_CONTROLS is handled.
        uiHandler.sendEmptyMessageDelayed(PARAM_HIDE_CONTROLS, 5 * 1000);// 5s后隐藏
    }


    /**
     * 显示顶部返回按钮和底部播放
     */
    public void showActivityBars() {
        LightBrowserActivity lightBrowserActivity = getLightActivity();
        // The top bar is toggled only when the host is a LightBrowserActivity and its current
        // state differs from the target.
        if (lightBrowserActivity != null && !lightBrowserActivity.isTopBarVisible()) {
            lightBrowserActivity.setTopBarVisible(true);
        }
    }

    /**
     * 隐藏顶部返回按钮和底部播放
     */
    public void hideActivityBars() {
        LightBrowserActivity lightBrowserActivity = getLightActivity();
        if (lightBrowserActivity != null && lightBrowserActivity.isTopBarVisible()) {
            lightBrowserActivity.setTopBarVisible(false);
        }
    }

    /**
     * 显示互动区域
     */
    protected void showDescView() {
        // Returns early if there is no view, if the target is already VISIBLE (shown or fading
        // in), or if the view is visible. Visibility is set right after the fade starts, so the
        // 0-to-1 alpha change can be seen.
        if (descView == null) {
            return;
        }
        if (descVisibility == View.VISIBLE) {
            return;
        }

        if (descView.getVisibility() == View.VISIBLE) {
            return;
        }

        descVisibility = View.VISIBLE;
        descView.clearAnimation();
        Animator animator = createShowAnimator(descView);
        animator.start();
        descView.setVisibility(View.VISIBLE);
    }

    /**
     * 强制显示描述区域
     */
    public void showDescViewImmediately() {
        if (descView == null) {
            return;
        }
        // Skips the guards and the animator. Alpha is set to 1 directly because an earlier hide
        // fade may have left it at 0.
        descVisibility = View.VISIBLE;
        descView.clearAnimation();
        descView.setAlpha(1f);
        descView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏互动区域
     */
    protected void hideDescView() {
        // Unlike showing, visibility is changed only when the fade ends, so the view stays visible
        // while alpha drops.
        if (descView == null) {
            return;
        }

        // 已经隐藏、正在隐藏
        if (descVisibility == View.INVISIBLE) {
            return;
        }

        // The view may still be VISIBLE here while a fade-out runs; the descVisibility check above
        // is what stops a second hide.
        if (descView.getVisibility() == View.INVISIBLE) {
            return;
        }
        descVisibility = View.INVISIBLE;
        descView.clearAnimation();
        Animator animator = createHideAnimator(descView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads descVisibility at the end of the fade rather than capturing it at the
                // start.
                descView.setVisibility(descVisibility);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.start();
    }


    /**
     * 设置isLiking并切换重试视图
     */
    @Override
    public void setInteractionEnabled(boolean enabled) {
        // true stores isLiking and shows the retry view, which blocks interactions; onPageRefresh
        // in the presenter passes false to clear both.
        this.isLiking = enabled;
        if (isLiking) {
            browserView.showRetry();
        } else {
            browserView.hideRetry();
        }
    }

    /**
     * 设置其他地方禁用交互
     *
     * @param enabled true:禁止 false：恢复交互
     */
    public void setInteractionLocked(boolean enabled) {
        // true blocks interactions and shows the not-exist view; false restores both.
        this.isInteractionLocked = enabled;
        if (isInteractionLocked) {
            browserView.showNotExist();
        } else {
            browserView.hideNotExist();
        }
    }

    @Override
    public void showCard(FollowingCard followingCard) {
        // A null card, such as a failed fetch, is ignored and the like state shown stays as it
        // was.
        if (followingCard != null) {
            browserView.bindLikeState(followingCard);
        }
    }

    /**
     * 显示评论区域数据.
     */
    @Override
    public void scrollToPosition(int oid, int type, boolean keyBoardShow) {
        // Only creates a panel when none is attached, so further comment clicks while it is open
        // do nothing. The steps are: commit the child, make the backdrop clickable, disable
        // dragging, enable pager scrolling, expand, disable buttons, and show the controls without
        // auto-hide. The host must be a LightBrowserActivity here.
        if (commentFragment == null || !commentFragment.isAdded()) {
            commentFragment = LightBrowserCommentFragment.newInstance(oid, type, keyBoardShow,
                    new LightBrowserCommentFragment.CommentListener() {
                        @Override
                        public void onCountChanged(int count) {
                            browserView.setCommentCount(count);
                        }

                        @Override
                        public void onClose() {
                            browserView.smoothCollapse();
                        }
                    });
            getChildFragmentManager().beginTransaction()
                    .replace(AppResources8.ViewIds.comment_container, commentFragment)
                    .commitAllowingStateLoss();
            commentContainer.setClickable(true); //设置其可以点击
            // 设置拖拽标志位
            LightBrowserActivity activity = getLightActivity();
            activity.setDragEnabled(false);
            activity.setViewPagerScrollable(true);// 可滚动
            browserView.smoothExpand();
            activity.setButtonsClickable(false);
            onBrowserShown();
        }
    }

    /**
     * 点赞变换动画.
     */
    @Override
    public void updateLikeState(FollowingCard card, FollowingLikeState state) {
        // A card that is not liked yet is liked, otherwise it is unliked. For example, with
        // isLiked 0 and like 10, like becomes 11 and isLiked becomes 1, and the animation plays
        // with 11. If the description is null, nothing changes and the presenter is not told.
        boolean liking = card.isLiked() == 0;
        if (card.getDescription() != null) {
            if (liking) {
                card.getDescription().like++;
                card.getDescription().isLiked = 1;
            } else {
                card.getDescription().like--;
                card.getDescription().isLiked = 0;
            }
            browserView.playLikeAnimation(liking, card.getDescription().like);
            presenter.onPageLikeChanged(card.isLiked(), card.getDescription().like);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed before any view exists, so card, originalCard and replyCount are ready for
        // onCreateView and for page params.
        parseArguments();
    }

    /**
     * 页面是否已不可用（未添加或Activity已销毁/结束）
     */
    @Override
    public boolean hasMoreData() {
        // Returns true when the page can no longer be used. The presenter uses this to cancel like
        // callbacks. isDestroyed needs API 17, so older versions check only isAdded, activity and
        // isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !isAdded() || getActivity() == null || getActivity().isDestroyed()
                    || getActivity().isFinishing();
        }
        return !isAdded() || getActivity() == null || getActivity().isFinishing();
    }

    @CallSuper
    protected void parseArguments() {
        // Arguments must be present. A missing card string defaults to "", which parseCard turns
        // into null, and that leads to a back press.
        String cardString = getArguments().getString("card_string", "");
        card = parseCard(cardString);

        // card解析失败时回退到前一页面
        if (card == null) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return;
        }
        // For a repost, replyCount first comes from the repost item and is then replaced by the
        // painting item's count when the original is a PaintingCard with an item.
        if (card.isRepostCard()) {
            RepostFollowingCard cardInfo = (RepostFollowingCard) card.cardInfo;
            if (cardInfo != null) {
                originalCard = (T) cardInfo.originalCard;
                if (cardInfo.item != null) {
                    replyCount = cardInfo.item.reply;
                }
                if (originalCard instanceof PaintingCard) {
                    if (((PaintingCard) originalCard).item != null) {
                        replyCount = ((PaintingCard) originalCard).item.reply;
                    }
                }
            }
        } else {
            originalCard = (T) card.cardInfo;
            replyCount = getDefaultReplyCount();
        }

        // The extra bundle is optional; without it isToComment stays false and beforeReplayCount
        // stays 0.
        Bundle extra = getArguments().getParcelable("extra");
        if (extra != null) {
            isToComment = extra.getBoolean("is_to_comment", false);
            beforeReplayCount = extra.getLong("beforeReplayCount", 0);
        }
    }

    private FollowingCard parseCard(String cardString) {
        if (!TextUtils.isEmpty(cardString)) {
            // The parsed card goes through CardDeserializeHelper in a one-element list; if the
            // helper leaves the list empty, null is returned.
            FollowingCard followingCard = JSON.parseObject(cardString, FollowingCard.class);
            if (followingCard != null) {
                List<FollowingCard> cardList = new ArrayList<>();
                cardList.add(followingCard);
                CardDeserializeHelper.parseCards(cardList, false);
                return cardList.size() == 0 ? null : cardList.get(0);
            }
        }
        return null;
    }

    public long getDynamicId() {
        // Returns -1 when parsing failed and no card is set.
        return card == null ? -1 : card.getDynamicId();
    }

    public LightBrowserActivity getLightActivity() {
        if (getActivity() != null && getActivity() instanceof LightBrowserActivity) {
            return (LightBrowserActivity) getActivity();
        }
        return null;
    }

    /**
     * 评论.
     */
    public boolean clickCommentArea() {
        // The backdrop is clickable only while the comment panel is open, so this collapses the
        // panel and returns true; otherwise it returns false and does nothing.
        if (commentContainer.isClickable()) {
            commentContainer.performClick();
            return true;
        }
        return false;
    }

    @Override
    public void onResultCode(int code) {
        // Both result methods show a short toast on the current context.
        ToastHelper.showShort(getContext(), code);
    }

    @Override
    public void onResultMessage(String message) {
        ToastHelper.showShort(getContext(), message);
    }

    /**
     * browserfragment的监听类
     */
    public class BrowserCallback implements BrowserCardLayout.ContainerCallback {

        protected BrowserCallback() {

        }

        /**
         * 文本展开
         */
        @Override
        public void onDescExpanded() {
            dismissBrowser(); // 显示后5s自动隐藏
        }

        /**
         * 切换互动区域显隐
         */
        @Override
        public void onDescCollapsed() {
            // When not blocked, a collapse hides the controls and reports "hide". When blocked, it
            // shows them with no time limit and reports "reveal".
            if (!isInteractionBlocked()) {// 不允许交互的时候，只显示
                onBrowserHidden();
                TraceTitleUtil.fillTraceTitle(card);
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("mini_browser_hide_info").followingCard(card).msg("hide").build());
            } else {
                onBrowserShown();
                TraceTitleUtil.fillTraceTitle(card);
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("mini_browser_hide_info").followingCard(card).msg("reveal").build());
            }
        }

        @Override
        public void onRetryClick() {
            // The retry view's click is handed to the subclass through onSharePageRequested.
            onSharePageRequested();
        }

        /**
         * 转发点击
         */
        @Override
        public void onTransmitClick() {
            // Needs both an unblocked page and a signed-in user; the presenter then opens the
            // repost editor only if it has a cached card.
            if (!isInteractionBlocked()) {
                if (checkPermission(getContext())) {
                    TraceTitleUtil.fillTraceTitle(card);
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("mini_browser_share_click").followingCard(card).build());
                    presenter.attachFragment(BaseLightBrowserFragment.this);
                }
            }
        }

        /**
         * 评论点击
         */
        @Override
        public void onCommentClick() {
            // Unlike share and like, no login check is made here; the comment panel opens with the
            // keyboard hidden.
            if (!isInteractionBlocked()) {
                TraceTitleUtil.fillTraceTitle(card);
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("mini_browser_comment_click").followingCard(card).build());
                presenter.onPageScrolled(getOid(), getCommentType(), false);

            }
        }

        /**
         * 点赞点击
         */
        @Override
        public void onLikeClick() {
            // After login, the presenter sends the like request from its cached card; the result
            // comes back through updateLikeState or onResultCode.
            if (!isInteractionBlocked()) {
                if (checkPermission(getContext())) {
                    TraceTitleUtil.fillTraceTitle(card);
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("mini_browser_like_click").followingCard(card).build());
                    presenter.showEmptyState();
                }
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            // Width and height are passed as is to onBrowserAction.
            onBrowserAction(width, height);
        }

        @Override
        public void onDismissed() {
            // Undoes scrollToPosition: removes the comment child, restores dragging per
            // isCommentEnabled, stops pager scrolling, makes the backdrop non-clickable, enables
            // buttons, and shows the controls with auto-hide. The host must be a
            // LightBrowserActivity.
            if (commentFragment != null) {
                getChildFragmentManager().beginTransaction().remove(commentFragment)
                        .commitAllowingStateLoss();
            }

            // 设置拖拽标志位
            getLightActivity().setDragEnabled(isCommentEnabled());// 设置是否可以拖拽
            getLightActivity().setViewPagerScrollable(false);// 不可滚动
            commentContainer.setClickable(false); //设置其不能点击
            getLightActivity().setButtonsClickable(true);
            dismissBrowser(); // 显示后5s自动隐藏
        }

        /**
         * 添加参数做上报
         */
        @Override
        public void onTopicClick() {
            // Reports the click only when the card has a topic; card must be set here.
            if (card.getLitteTopic() != null) {
                Map<String, String> params = new HashMap<>();
                params.put("dynamic_id", String.valueOf(card.getDynamicId()));
                params.put("minibrowser_type", getTypeName());
                DynamicTraceReporter.reportEvent2("dt-minibrowser", "feed-card.topic-card.click", params);
            }
        }
    }

    protected boolean isInteractionLocked() {
        return isInteractionLocked;
    }

    protected boolean isInteractionBlocked() {
        // Interaction is blocked when either the retry flag or the lock flag is set.
        return isLiking || isInteractionLocked;
    }

    // 未登录时跳转登录
    private boolean checkPermission(Context context){
        // If the user is not signed in, the login screen starts and false is returned, so the
        // action is dropped and must be clicked again after login.
        if (AccountLoginHelper.isLoggedIn(context)){
            return true;
        }
        AccountLoginHelper.startLoginFromFragment(this, 103);
        return false;
    }

    /**
     * Empty hooks for subclasses; onBrowserAction receives the video width and height from
     * onVideoSizeChanged.
     */
    protected void onBrowserAction(int screenId, int orientation){

    }

    protected void onSlide(float slideOffset) {

    }

    /**
     * Same as dismissBrowser: show, then hide after the delay.
     */
    protected void scheduleShow(){
        dismissBrowser();// 显示后5s自动隐藏
    }

    protected void hideControlsAction() {
        onBrowserHidden();
    }

    /**
     * Called from uiHandler only when the visibility seen at handling time differs from the
     * target.
     */
    protected abstract void onControlsVisibilityChanged(boolean visible);

    /**
     * Must return a BrowserCardLayout containing desc_controller and comment_bg views.
     */
    protected abstract ViewGroup createBrowserView();

    protected abstract BrowserContracts.BrowserPageContract createPresenter();

    /**
     * Used as replyCount for cards that are not reposts.
     */
    protected abstract long getDefaultReplyCount();

    protected abstract String getMinibrowserType();

    protected abstract void onSharePageRequested();

    protected abstract int getCommentType();

    protected abstract int getOid();

    protected abstract boolean isCommentEnabled();

    public abstract void onReady();

    protected abstract String getTypeName();

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}
