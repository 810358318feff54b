/*
 * Shows one topic's feed of cards in a refreshable list. A TopicFollowingPresenter loads the data
 * and calls back into showCards, setTabs, showTab, updateCard and the empty, error and finish
 * callbacks. The topic name, id and origin tab are restored from arguments or saved state in
 * onViewCreated before the presenter is built, because the presenter and the tracers take them as
 * input. The selected sort tab is shared state: it picks a linear or two-column staggered layout,
 * tags every trace event, and on change clears the adapter and forces a reload. A filter
 * placeholder card is kept at the top of the list, a WebView card is created only when first
 * needed, and duration tracers are shown and hidden as the page's visibility changes.
 */
package com.bilibili.bplus.following.topic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ActionListener;
import app.player.PageHost;
import app.player.DensityUtils2;
import common.R;
import app.player.FollowingListFragment;
import app.player.RecommendFollowContract;
import app.player.TopicFollowingContract;
import app.player.TopicWebView;
import app.player.FollowPresenterImpl;
import app.player.TopicFollowingPresenter;
import app.player.AutoPlayFragmentHolder;
import app.player.WebAuthSync;
import app.player.TrackablePage;
import app.player.PageTrackUtils;
import app.player.ForegroundMonitor2;
import app.player.ErrorReporter2;

import com.bilibili.bplus.following.publish.view.FollowingPublishActivity;
import com.bilibili.bplus.following.publish.view.MediaChooserActivity;
import com.bilibili.bplus.following.topic.adapter.TopicCardAdapter;
import com.bilibili.bplus.following.topic.adapter.TopicFilterHeader;
import com.bilibili.bplus.following.widget.WebViewDrawFinish;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingCardDescription;
import com.bilibili.bplus.followingcard.api.entity.TopicFollowingInfo;
import com.bilibili.bplus.followingcard.api.entity.TopicWebBean;
import com.bilibili.bplus.followingcard.card.activeUserCard.ActiveUserCardListener;
import com.bilibili.bplus.followingcard.card.recommendCard.RecommendFollowHandler;
import com.bilibili.bplus.followingcard.card.recommendCard.RecommendUsersCardBinder;
import com.bilibili.bplus.followingcard.card.topicCard.WebViewProvider;
import com.bilibili.bplus.followingcard.constant.NetActionEnum;
import com.bilibili.bplus.followingcard.helper.PaddingUtils;
import com.bilibili.bplus.followingcard.helper.sys.HashMapSafe;
import com.bilibili.bplus.followingcard.helper.PageTraceHelper;
import com.bilibili.bplus.followingcard.helper.TeenagersModeUtils;
import com.bilibili.bplus.followingcard.net.entity.response.ActiveUsersResp;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.bplus.followingcard.trace.util.TraceIdHolder;
import com.bilibili.bplus.followingcard.widget.recyclerView.StaggeredSpacingDecoration;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BaseTopicFragment extends FollowingListFragment<TopicCardAdapter, TopicFollowingPresenter>
        implements PageHost, RecommendFollowContract.RecommendFollowView, TopicFollowingContract.View2, TrackablePage,
                   ActiveUserCardListener, RecommendFollowHandler, WebViewProvider {

    /**
     * Starts as "default", but onViewCreated overwrites it with the "topicFrom" string of the
     * "extra" argument bundle whenever that bundle exists. If the bundle lacks the key, the value
     * becomes null.
     */
    protected String topicFrom = "default";
    protected String topicName;
    protected long topicId;
    protected String tabFrom;

    /**
     * Reused map. onResume and reportPageShow put the topic name into it before passing it, with
     * getTopicType(), to the shared page tag.
     */
    HashMapSafe<String, Object> traceParams = new HashMapSafe<>();

    /**
     * scrollOffset holds the last value passed to setPosition, and headerTranslation holds the
     * last app bar offset. updateHeaderOffset subtracts both from the join button's Y translation,
     * so an offset of 40 and a position of 10 give a translationY of -50.
     */
    int scrollOffset = 0;
    int headerTranslation = 0;
    protected View joinButton;
    /**
     * Placeholder card built in setTabs whose payload is the filter height in pixels. showCards
     * puts it at index 0 on every refresh, and removeLoadingCard recognises it by its type,
     * -11030.
     */
    FollowingCard<Float> topicFilterCard;

    /**
     * Null until showTab is called. Every reader guards against null, using "" as the track value
     * and the non-staggered layout.
     */
    TopicFollowingInfo.TabsBean selectedTab;
    /**
     * One-shot flag: reportPageShow triggers onRefresh at most once, and only while the adapter
     * holds no cards.
     */
    boolean needRefresh = true;
    /**
     * Scratch rectangle that updateFilterPadding reuses as the padding for the fail and empty
     * views.
     */
    Rect visibleRect = new Rect();
    /**
     * True only during the onRefresh call made by onSortSelected, so loadTopicPage sends
     * FORCE_REFRESH instead of REFRESH.
     */
    boolean forceRefresh = false;

    protected ImageView errorImage;
    protected TextView errorText;

    private FrameLayout webViewContainer;
    /**
     * Wrapper that binds topic cards to webView. It is created on the first non-null updateCard
     * and released in onDestroy.
     */
    @Nullable
    private TopicWebView topicWebView;
    private FollowPresenterImpl followPresenter;
    private ActionListener refreshListener;
    private AccountListener signInListener;
    private FrameLayout tagsContainer;
    private TopicFilterHeader tabsHolder;
    private PageTraceHelper.PageTrace sortTracer;
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private boolean hasData;
    @Nullable
    private android.webkit.WebView webView;
    /**
     * Set by setTitle and returned by getTitle; it is empty until a title is set.
     */
    private String subTab = "";

    @Override
    public void onActiveUsersMore(ArrayList<ActiveUsersResp.ActiveUsersBean> users, long totalCount) {
        Intent intent = ActiveUserRankActivity
                .createIntent(getActivity(), users, totalCount);
        startActivity(intent);
    }

    @Override
    public String getPageName() {
        return DynamicTraceReporter
                .buildDynamicKey("game".equals(tabFrom) ? DynamicTraceReporter.toPageTab("game-detail-topic") : "channel-detail-topic", "0.0" +
                        ".pv");
    }

    @Override
    public Bundle getPageParams() {
        Bundle extra = new Bundle();
        extra.putString("title_topic", topicName);
        extra.putString("topic_page_type", FollowingTracePageTab.INSTANCE.getPageTab());
        extra.putString("topic_from", topicFrom);
        return extra;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // super runs first so the hint is already updated when ForegroundMonitor2 receives the
        // visibility change.
        super.setUserVisibleHint(visible);
        ForegroundMonitor2.getInstance().dispatchVisibility(this, visible);
    }

    @Override
    public void setListener(@NotNull ActionListener listener) {
        this.refreshListener = listener;
    }

    @NotNull
    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    protected com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener createCardListener() {
        return PageTabRegistry.getPageTabConfig("topic");
    }

    /**
     * The int id is widened to long under "topicId". restoreArguments reads the same three keys,
     * and the extra bundle may be null.
     */
    public static BaseTopicFragment newInstance(int id, String name, String tabFrom, @Nullable Bundle extra) {
        Bundle args = new Bundle();
        args.putLong("topicId", id);
        args.putString("topicName", name);
        args.putString("tabFrom", tabFrom);
        args.putBundle("extra", extra);
        BaseTopicFragment fragment = new BaseTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        getContext();
        super.onActivityCreated(savedInstanceState);
        loadIfLoggedIn();

        if (signInListener != null) {
            BiliAccount.getInstance(getContext()).unsubscribe(Topic.SIGN_IN, signInListener);
        }
        signInListener = topic -> {
            if (topic == Topic.SIGN_IN) {
                loadIfLoggedIn();
            }
        };
        BiliAccount.getInstance(getContext()).subscribe(Topic.SIGN_IN, signInListener);
    }

    /**
     * Only syncs cookies. It does nothing when the user is logged out.
     */
    private void loadIfLoggedIn() {
        if (BiliAccount.getInstance(getActivity()).isLoggedIn()) {
            WebAuthSync.syncCookies(getActivity());
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_following_topic;
    }

    @Override
    public int getContainerId() {
        return R.id.fl_root;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Looks up views in the layout the superclass inflated; the ids must exist in
        // fragment_following_topic. The join button reports a click with the current tab's track
        // value and opens the publish screen with "#name#" prefilled, so topic "abc" gives
        // "#abc#".
        View view = super.onCreateView(inflater, container, savedInstanceState);
        joinButton = view.findViewById(R.id.join_topic);
        joinButton.setOnClickListener(v -> {
            FollowingTraceReporter.reportDynamicEvent(
                    FollowDynamicEvent.Builder.eventId("dt_topic_page_add").followingCard(null).args3(selectedTab != null ? selectedTab
                            .getTrackValue() : "").build()
            );

            Intent compose = FollowingPublishActivity.createRepostFlagIntent(getContext(), false);
            compose.putExtra("content", String.format("#%s#", topicName));
            startActivity(compose);
        });
        // Teenager mode may hide the join button under the "dynamic_publish" key.
        TeenagersModeUtils.INSTANCE.updateViewVisibility("dynamic_publish", joinButton);
        errorImage = (ImageView) view.findViewById(R.id.error_image);
        errorText = (TextView) view.findViewById(R.id.error_text);
        webViewContainer = (FrameLayout) view.findViewById(R.id.webViewFL);
        tagsContainer = (FrameLayout) view.findViewById(R.id.fl_tags);
        // Calls stop on the shared AutoPlayFragmentHolder each time the view is created.
        AutoPlayFragmentHolder.getInstance().stop();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order of steps matters. Arguments must be restored before the presenter is built,
        // the stateHelper is given topicName, and getPageName reads tabFrom.
        super.onViewCreated(view, savedInstanceState);
        // 获取参数
        restoreArguments(savedInstanceState);

        //获取topicFrom
        Bundle bundle = getArguments().getBundle("extra");
        if (bundle != null) {
            topicFrom = bundle.getString("topicFrom");
        }

        //构建presenter
        presenter = newTopicPresenter(view.getContext(), this, topicName, topicId);
        // beginLoading reads presenter, so it must run after the presenter is assigned. It enables
        // the presenter's tabs.
        beginLoading();

        followPresenter = new FollowPresenterImpl(this);

        // stateHelper times "dt_duration" tagged with the topic name. sortTracer times
        // "dt_sort_duration" and receives the tab value later, in resumeTracing and showTab.
        stateHelper = PageTraceHelper.newBuilder("dt_duration")
                .setArgs3("topic")
                .setArgs2(topicName)
                .build();

        sortTracer = PageTraceHelper.newBuilder("dt_sort_duration")
                .setArgs3("topic")
                .build();

        ForegroundMonitor2.getInstance().registerPage(this, getPageName(), getPageParams());

        if (recyclerView != null) {
            // Adds 6dp spacing between cards. The lambda tells the decoration whether the card at
            // a position spans the full width.
            recyclerView.addItemDecoration(new StaggeredSpacingDecoration(
            DensityUtils2.dp2px(recyclerView.getContext(), 6.0F), position -> {
                // Full span only when the layout is staggered, the position lies inside the data
                // list and the card type is 16 or 2. A linear layout, an out-of-range position or
                // a null card gives false.
                boolean full = false;
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {

                    if (adapter != null && adapter.getDataList() != null && position >= 0 && position <= adapter.getDataList().size() - 1) {
                        FollowingCard card = (FollowingCard) adapter.getDataList().get(position);
                        if (card != null) {
                            int cardType = card.getType();
                            full = cardType == 16
                                    || cardType == 2;
                        }
                    }
                }
                return full;
            }));

            //加入简单的滚动监听
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // Per-listener state, so the sort-show event fires only when the header becomes
                // visible, not on every scroll.
                boolean wasVisible = false;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (tabsHolder == null) {
                        return;
                    }

                    // The header receives the list's total vertical scroll offset and returns
                    // whether it is currently shown.
                    boolean visibility = tabsHolder.offsetContent(recyclerView.computeVerticalScrollOffset());

                    if (visibility != wasVisible) {
                        wasVisible = visibility;
                        if (wasVisible) {
                            FollowingTraceReporter.reportDynamicEvent(
                                FollowDynamicEvent.Builder.eventId("dt_topic_sort_show")
                                        .args(hideLocation())
                                        .args3(selectedTab != null ? selectedTab.getTrackValue() : "")
                                        .build()
                            );
                        }
                    }
                }
            });
        }
        // Runs after the view is built so that a recreated view gets the current tab's layout and
        // the existing header again.
        bindTabs();
    }

    /**
     * Hook for subclasses to supply a different presenter. It receives the already-restored name
     * and id.
     */
    protected TopicFollowingPresenter newTopicPresenter(Context context, TopicFollowingContract.View2 v, String name, long id) {
        return new TopicFollowingPresenter(context, v, name, id);
    }

    /**
     * onDestroyView detaches the header from the old container, so an existing header can be added
     * to the new tagsContainer without a parent conflict.
     */
    private void bindTabs() {
        applyLayoutFor(selectedTab);
        if (tabsHolder != null) {
            tagsContainer.addView(tabsHolder.getHeaderView());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves exactly the keys restoreArguments reads back. topicFrom is not saved because it is
        // re-read from the arguments' extra bundle.
        super.onSaveInstanceState(outState);
        outState.putString("topicName", topicName);
        outState.putLong("topicId", topicId);
        outState.putString("tabFrom", tabFrom);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Tracing pauses only while the page is the visible one, matching the same check in
        // onResume.
        super.onPause();
        //当话题在当前页面才做统计
        if (getUserVisibleHint()) {
            pauseTracing();
        }
    }

    @Override
    public void onResume() {
        // On every resume it refreshes the shared page tag and sets the trace id to the topic name
        // before tracing resumes.
        super.onResume();
        traceParams.put("topicName", topicName);
        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType(), traceParams);
        TraceIdHolder.getInstance().setTraceId(topicName);
        if (getUserVisibleHint()) {
            resumeTracing();
        }
    }

    /**
     * The sort tracer is shown only after a tab is chosen, and it is given that tab's current
     * value first.
     */
    private void resumeTracing() {
        if (stateHelper != null) {
            stateHelper.show();
        }
        if (selectedTab != null && sortTracer != null) {
            sortTracer.setArgs3(selectedTab.getTrackValue());
            sortTracer.show();
        }
    }

    /**
     * Hides both tracers whether or not a tab is selected. Hiding a tracer that was never shown
     * depends on PageTraceHelper.
     */
    private void pauseTracing() {
        if (stateHelper != null) {
            stateHelper.hide();
        }
        if (sortTracer != null) {
            sortTracer.hide();
        }
    }

    @Override
    protected void onAppBarOffset(int offset) {
        super.onAppBarOffset(offset);
        updateHeaderOffset(offset);

        //appbar完全打开，通知tab高度改变
        if (offset == 0) {
            Rect rect = new Rect();
            if (refreshLayout != null && refreshLayout.getParent() != null) {
                ((View) refreshLayout.getParent()).getLocalVisibleRect(rect);
            } else if (refreshLayout != null) {
                refreshLayout.getLocalVisibleRect(rect);
            }
            visibleHeight = rect.height();
            updateReminderMargin();
        }
    }

    @Override
    protected int getReminderMargin() {
        return visibleHeight;
    }

    @Override
    public void setPosition(int position) {
        scrollOffset = position;
        updateHeaderOffset(headerTranslation);
    }

    private void updateHeaderOffset(int translation) {
        headerTranslation = translation;

        if (joinButton != null) {
            joinButton.setTranslationY(-translation - scrollOffset);
        }
    }

    @Override
    protected void reportPageShow() {
        super.reportPageShow();
        traceParams.put("topicName", topicName);
        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType(), traceParams);
        if (needRefresh && adapter != null && adapter.getCardCount() <= 0) {
            needRefresh = false;
            onRefresh();
        }
        resumeTracing();
    }

    @Override
    protected void reportPageHide() {
        super.reportPageHide();
        pauseTracing();
    }

    @Override
    public void setTabs(List<TopicFollowingInfo.TabsBean> tabs) {
        tagsContainer.removeAllViews();
        tabsHolder = new TopicFilterHeader(tabs, this, tagsContainer);
        tagsContainer.addView(tabsHolder.getHeaderView());
        if (adapter != null && getActivity() != null) {
            topicFilterCard = new FollowingCard<>(
                -11030,
                getActivity().getResources().getDimension(R.dimen.topic_filter_height)
            );
            adapter.insertCard(adapter.getItemCount(), topicFilterCard);
        }
    }

    @Override
    public void isActivityCardWithoutSketch(@NonNull FollowingCard card) {
        if (adapter != null && !TextUtils.isEmpty(topicName) && selectedTab != null && !TextUtils.isEmpty(selectedTab.getTrackValue())) {
            card.putExtraTrackValue("title_topic", topicName);
            card.putExtraTrackValue("sort_type", selectedTab != null ? selectedTab.getTrackValue() : "");
        }
        super.isActivityCardWithoutSketch(card);
    }


    @Override
    public void showCards(boolean refresh, List<FollowingCard> cards, boolean hasMore) {
        if (refresh) {
            if (cards == null || cards.isEmpty()) {
                return;
            }
            hasData = hasMore;
            showOnlyState(1);
            runThenRefresh(() -> {
                if (adapter != null) {
                    if (topicFilterCard != null) {
                        cards.add(0, topicFilterCard);
                    }
                    onCardsLoaded(cards);
                    adapter.setData(cards);
                }
            });
            setEmptyState(false);
            finishLoading();
        } else {
            if (adapter != null) {
                onCardsLoaded(cards);
                adapter.appendItems(cards);
            }
        }
    }

    /**
     * Hook for subclasses. On a refresh the list it receives already includes the filter card at
     * index 0.
     */
    protected void onCardsLoaded(List<FollowingCard> cards) {
        //do nothing
    }

    /**
     * Called once from onViewCreated, after the presenter is created.
     */
    protected void beginLoading() {
        if (presenter != null) {
            presenter.setTabsEnabled(true);
        }
    }

    /**
     * Runs after a refresh that had cards. It loads active users, and it loads the topic web card
     * only when the selected tab is the "all" type; a null tab skips the web card.
     */
    protected void finishLoading() {
        if (presenter != null) {
            presenter.loadActiveUsers();
            if (selectedTab != null ? selectedTab.isAllType() : false) {
                presenter.loadTopicWeb();
            }
        }
    }

    @Override
    public void showEmptyView() {
        Context ctx = getContext();
        if (ctx != null && adapter != null && adapter.getCardCount() > 0) {
            FollowingCard c = new FollowingCard<>(
                -10101,
                ctx.getString(R.string.following_user_space_end)
            );
            adapter.insertCard(adapter.getItemCount(), c);
        }
    }

    @Override
    public void showError() {
        removeLoadingCard();
        super.showError();
        String tabValue = selectedTab != null ? selectedTab.getTrackValue() : "";
        FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder.eventId("dt_topic_page_empty")
                        .followingCard(null)
                        .args3(tabValue)
                        .build()
        );
    }

    /**
     * Removes the card at index 0 only if it has type -11030, the type setTabs gives
     * topicFilterCard. Any other first item is kept.
     */
    private void removeLoadingCard() {
        if (adapter != null) {
            if (adapter.getItemAt(0) != null && ((FollowingCard) adapter.getItemAt(0)).getType() == -11030) {
                removeItem(0);
            }
        }
    }

    @Override
    public void showEmpty() {
        removeLoadingCard();
        showLoadError();
        if (tryAgainView != null) {
            tryAgainView.setVisibility(View.VISIBLE);
        }
        super.showEmpty();
    }

    /**
     * The image is always set, but the text is set only while the fragment is attached.
     */
    protected void showLoadError() {
        errorImage.setImageResource(R.drawable.img_home_fail);
        Context context = getContext();
        if (context != null) {
            errorText.setText(context.getText(R.string.tip_home_load_failed));
        }
    }

    @Override
    public void onLoadFinish() {
        removeLoadingCard();
        errorImage.setImageResource(R.drawable.ic_following_no_exist);
        Context context = getContext();
        if (context != null) {
            errorText.setText(context.getText(R.string.tip_topic_not_exist));
        }
        if (tryAgainView != null) {
            tryAgainView.setVisibility(View.INVISIBLE);
        }
        showOnlyState(2);
    }

    @Override
    protected void showOnlyState(int state) {
        // Padding is recomputed before every state change so the fail and empty views stay below
        // the tabs header when one exists.
        updateFilterPadding();
        super.showOnlyState(state);
    }

    @Override
    protected void showState(int state, boolean last) {
        // Same padding update as showOnlyState, for the two-argument state change.
        updateFilterPadding();
        super.showState(state, last);
    }

    /**
     * Sets the top padding to topic_filter_height when a tabs header exists and to zero otherwise.
     * It does nothing until both views exist.
     */
    private void updateFilterPadding() {
        if (failView != null && noFollowingView != null) {
            if (tabsHolder == null) {
                visibleRect.set(0, 0, 0, 0);
                PaddingUtils.applyPadding(failView, visibleRect);
                PaddingUtils.applyPadding(noFollowingView, visibleRect);
            } else {
                float topicTabPadding = failView.getContext().getResources().getDimension(R.dimen.topic_filter_height);
                visibleRect.set(0, (int) topicTabPadding, 0, 0);
                PaddingUtils.applyPadding(failView, visibleRect);
                PaddingUtils.applyPadding(noFollowingView, visibleRect);
            }
        }
    }

    @Override
    public void addCard(FollowingCard card) {
        if (adapter != null && adapter.mediaList != null) {
            adapter.onCardAdded(card);
            int videoUpIndex = adapter.mediaList.indexOf(card) - 1;
            if (videoUpIndex >= 0) {
                final FollowingCardDescription dec = adapter.mediaList.get(videoUpIndex).getDescription();
                if (dec != null && dec.type == -11006) {
                    adapter.updateCardWithPayload(videoUpIndex, 7);
                }
            }
            buildShareBundle(card);
        }
    }

    /**
     * Smoothly scrolls to the top only when this card is first in mediaList and the list is
     * already at the top.
     */
    private void buildShareBundle(FollowingCard card) {
        if (recyclerView != null && adapter != null && adapter.mediaList != null && adapter.mediaList.indexOf(card) == 0) {
            if (isAtTop()) {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void updateCard(FollowingCard<TopicWebBean> card) {
        if (card == null) {
            if (adapter != null && webView != null) {
                int pos = adapter.findCardPosition(-11018);
                if (pos != -1) {
                    adapter.removeAt(pos);
                }
            }
        } else {
            if (webView == null) {
                try {
                    webView = new WebViewDrawFinish(getActivity());
                    webViewContainer.addView(
                            webView,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                } catch (Exception e) {
                    ErrorReporter2.report(e);
                    webView = null;
                    return;
                }

            }
            //配置WebView
            if (topicWebView == null) {
                // Created once, with the first WebView and the adapter, then reused for every
                // later card.
                topicWebView = new TopicWebView(webView, adapter);
            }
            FragmentActivity ctx = getActivity();
            // Binding needs an AppCompatActivity. Under any other host the card is not bound, but
            // the scroll check below still runs.
            if (ctx instanceof AppCompatActivity) {
                //绑定卡片与WebView
                topicWebView.bindTopicCard((AppCompatActivity) ctx, card, topicId,
                        topicName);
            }
        }
        buildShareBundle(card);
    }

    //点击排序进行筛选
    public void onSortSelected(TopicFollowingInfo.TabsBean orderTab) {
        //更新当前排序类型和报告埋点
        showTab(orderTab);
        // showTab has already stored orderTab, so this value is the new tab's value.
        String tabValue = selectedTab != null ? selectedTab.getTrackValue() : "";
        FollowingTraceReporter.reportDynamicEvent(
                FollowDynamicEvent.Builder.eventId("dt_topic_sort_single_click")
                        .args(hideLocation())
                        .args3(tabValue)
                        .build()
        );
        // The adapter is cleared and a forced reload runs only when the list exists. forceRefresh
        // is reset right after, so later pull-to-refresh uses REFRESH.
        if (recyclerView != null) {
            if (adapter != null) {
                adapter.resetData();
            }
            forceRefresh = true;
            onRefresh();
            forceRefresh = false;
        }
    }

    /**
     * Picture and clip-video tabs use a two-column vertical staggered grid, created once and
     * reused, with reordering enabled. Any other tab, or null, uses the base layoutManager with
     * reordering off. Nothing happens until recyclerView exists.
     */
    public void applyLayoutFor(TopicFollowingInfo.TabsBean orderTab) {
        if (recyclerView != null) {
            boolean flowLayout = orderTab != null ? orderTab.isPicType() : false;
            boolean staggeredLayout = orderTab != null ? orderTab.isClipVideoType() : false;
            if (flowLayout || staggeredLayout) {
                if (staggeredLayoutManager == null) {
                    staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                }
                if (adapter != null) {
                    adapter.setReorderEnabled(true);
                }
                setLayout(staggeredLayoutManager);
            } else {
                if (adapter != null) {
                    adapter.setReorderEnabled(false);
                }
                setLayout(layoutManager);
            }
        }
    }

    /**
     * Callers must have checked that recyclerView is non-null. The manager is swapped only when it
     * differs, but the load-more listener is always pointed at the given manager.
     */
    private void setLayout(@Nullable RecyclerView.LayoutManager layoutManager) {
        if (recyclerView.getLayoutManager() != layoutManager) {
            recyclerView.setLayoutManager(layoutManager);
        }
        if (loadMoreListener != null) {
            loadMoreListener.setLayoutManager(layoutManager);
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Order: the superclass refresh runs, then the retry hook, then a load from baseline "-1".
        // The pending listener is completed and dropped, and the refresh event is reported with
        // the tab value.
        super.onRefresh();
        onRetryClicked();
        loadTopicPage(forceRefresh ? NetActionEnum.FORCE_REFRESH : NetActionEnum.REFRESH, "-1");
        if (refreshListener != null) {
            refreshListener.onComplete();
            refreshListener = null;
        }
        String tabValue = selectedTab != null ? selectedTab.getTrackValue() : "";
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_topic_page_refresh").followingCard(null).args3(tabValue).build());
    }

    protected void onRetryClicked() {
        //do nothing
    }

    /**
     * The load is skipped when there is no presenter or the fragment is detached. The selected tab
     * decides what the presenter loads.
     */
    protected void loadTopicPage(NetActionEnum action, String refresh_baseline) {
        if (presenter != null && getContext() != null) {
            presenter.loadTopic(action, getContext(), selectedTab, refresh_baseline);
        }
    }

    /**
     * 上滑更多数据（加载更多）
     */
    @Override
    protected void loadMore() {
        // Paging always uses LOADMORE with the same "-1" baseline as a refresh. Paging position is
        // handled by the presenter.
        loadTopicPage(NetActionEnum.LOADMORE, "-1");
    }

    /**
     * 创建Adapter
     */
    @Override
    protected void initPresenter() {
        // Creates the adapter once, with no initial data. Later calls keep the existing adapter.
        if (adapter == null) {
            adapter = new TopicCardAdapter(this, null);
        }
    }

    @Override
    public int getTopicType() {
        // Uses the same "game" test on tabFrom as getPageName; anything else, including null,
        // gives 14.
        return "game".equals(tabFrom) ? 26 : 14;
    }

    @Override
    public TopicFollowingInfo.TabsBean getCurrentTab() {
        return selectedTab;
    }

    @Override
    public void showTab(TopicFollowingInfo.TabsBean orderTab) {
        selectedTab = orderTab;
        String tabValue = selectedTab != null ? selectedTab.getTrackValue() : "";
        FollowingTraceReporter.reportPageInfo(FollowingReportPageInfo.FollowingReportPageInfoBuilder
                .create("dt_topic_sort_page")
                .setMsg(hideLocation())
                .setArgs1(FollowingTracePageTab.INSTANCE.getPageTab())
                .setArgs2(tabValue)
                .build());
        sortTracer.hide();
        sortTracer.setArgs3(tabValue);
        sortTracer.show();
        applyLayoutFor(orderTab);
    }

    /**
     * Returns "id:<topicId>" only when topicName is exactly "" and the id is non-zero. Name ""
     * with id 42 gives "id:42", name "abc" gives "name:abc", and a null name gives "name:null".
     */
    public String hideLocation() {
        return "".equals(topicName) && topicId != 0 ? "id:" + topicId : "name:" + topicName;
    }

    @Override
    public void reload() {
        // Passes the current id and name to the presenter, clears the adapter and refreshes.
        // Nothing happens without a presenter or an adapter.
        if (presenter != null && adapter != null) {
            presenter.refreshTopic(topicId, topicName);
            adapter.resetData();
            onRefresh();
        }
    }

    /**
     * 获取从启动页传过来的参数
     */
    protected void restoreArguments(Bundle savedInstanceState) {
        // Saved state takes priority over arguments, and both names pass through trimTopicName.
        // With neither source, the fields keep their defaults.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                topicName = trimTopicName(getArguments().getString("topicName"));
                topicId = getArguments().getLong("topicId");
                tabFrom = getArguments().getString("tabFrom");
            }
        } else {
            topicName = trimTopicName(savedInstanceState.getString("topicName"));
            topicId = savedInstanceState.getLong("topicId");
            tabFrom = savedInstanceState.getString("tabFrom");
        }
    }

    /**
     * Strips a leading "#", and also a trailing "#" when there is one, so "#abc#"
     * becomes "abc". Names without a leading "#" are returned unchanged, and so are null and empty
     * ones.
     */
    protected String trimTopicName(String str) {
        if (!TextUtils.isEmpty(str) && str.startsWith("#")) {
            // A lone "#" has length 1, so substring(1, 1) returns ""; "#abc" becomes "abc".
            return str.substring(1, str.length() > 1 && str.endsWith("#") ? str.length() - 1 : str.length());
        } else {
            return str;
        }
    }

    @Override
    public void onFollow(long mid, final RecommendUsersCardBinder.RecommendUserAdapter callback) {
        followPresenter.follow(uid, mid, callback);
    }

    @Override
    public void onUnfollow(final long mid, final RecommendUsersCardBinder.RecommendUserAdapter callback) {
        Context context = getContext();
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.tip_cancel_follow_confirm));
            builder.setNegativeButton(getString(R.string.cancel_follow_confirm_dialog_false), null);
            builder.setPositiveButton(getString(R.string.unfollowing),
                    (dialog, which) -> unfollow(mid, callback)
            );
            builder.show();
        }
    }

    private void unfollow(long mid, RecommendUsersCardBinder.RecommendUserAdapter callback) {
        followPresenter.unfollow(uid, mid, callback);
    }

    @Override
    public void onFollowSuccess(long mid, RecommendUsersCardBinder.RecommendUserAdapter callback) {
        Context context = getContext();
        if (context != null) {
            onResultMessage(context.getString(R.string.tip_follow_succeed));
            callback.setFollowState(mid, true);
        }
    }

    @Override
    public void onUnfollowSuccess(long mid, RecommendUsersCardBinder.RecommendUserAdapter callback) {
        // The message text comes from the application context, but it is shown only while the
        // fragment is attached.
        if (getContext() != null) {
            onResultMessage(getApplicationContext().getString(R.string.tip_unfollow_succeed));
            callback.setFollowState(mid, false);
        }
    }

    /**
     * Opens the media chooser on the given tab with the text to prefill.
     */
    private void openMediaChooser(int tab, String content) {
        Intent intent = MediaChooserActivity.createTabIntent(getContext(), tab);
        intent.putExtra("content", content);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            openMediaChooser(1, String.format("#%s#", topicName));
        }
    }

    @Override
    public void onDestroy() {
        if (topicWebView != null) {
            topicWebView.release();
        }
        super.onDestroy();
        if (signInListener != null) {
            BiliAccount.getInstance(getContext()).unsubscribe(Topic.SIGN_IN, signInListener);
            signInListener = null;
        }

    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onPreparePlay() {
        Map<String, Object> map = cardHolder.getParams();
        map.clear();
        map.put("topicName", topicName);
        map.put("topicId", topicId);

        if (selectedTab != null) {
            map.put("tabsBean", selectedTab.getTrackValue());
        }

        if (adapter != null && adapter.mediaList != null) {
            List<FollowingCard> cardList = cardHolder.getCards();
            cardList.clear();
            cardList.addAll(adapter.mediaList);
        }
    }

    @NonNull
    @Override
    public String getTitle() {
        return subTab;
    }

    @Override
    public void setTitle(String title) {
        subTab = title;
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(null);
        }
        if (tagsContainer != null) {
            tagsContainer.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }

    /**
     * Router action that builds this fragment for a topic-detail route.
     */
    public static class TopicDetailAction implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return resolve(request);
        }

        public PageHost resolve(RouteRequest2 request) {
            // The origin comes from the launching intent's "extra" bundle. If that bundle is
            // missing, a "topic_from" query parameter on the intent data is wrapped in a new
            // bundle, so a URI with topic_from=x gives {topicFrom: x}. The context must be a
            // FragmentActivity; without a context the extra is null.
            Bundle reportExtra = null;
            if (request.context != null) {
                Intent intent = ((FragmentActivity) request.context).getIntent();
                if (intent != null) {
                    reportExtra = intent.getBundleExtra("extra");
                    if (reportExtra == null && intent.getData() != null) {
                        String topicFrom = intent.getData().getQueryParameter("topic_from");
                        if (!TextUtils.isEmpty(topicFrom)) {
                            reportExtra = new Bundle();
                            reportExtra.putString("topicFrom", topicFrom);
                        }
                    }
                }
            }
            // A missing name becomes "" and a missing tab_from becomes "", while the id is read
            // with getInt.
            Object name = request.extras.get("name");
            return newInstance(request.extras.getInt("id"),
                    name != null? name.toString() : "",
                    request.extras.getString("tab_from", ""),
                    reportExtra
            );
        }
    }
}
