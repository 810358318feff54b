/*
 * Shows one dynamic card on a detail screen hosted by FollowingDetailActivity, plus an optional
 * block of related cards under it. onActivityCreated reads the launch arguments. It then either
 * shows a card parsed from the passed string or asks the presenter to fetch one. The presenter
 * answers through setWifiAutoPlay, which puts the card at adapter position 0 and starts the
 * follow-status and related-card loads. Cards of the types listed in hideLocation auto-play after
 * a 500 ms delay on handler2, and app bar movement drives the exposure tracker. onViewCreated must
 * create the presenter before onActivityCreated uses it, and the duration trace built there is
 * shown in onResume and hidden in onPause.
 */
package com.bilibili.bplus.following.detail.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import app.player.AccountLoginHelper;
import app.AppResources;
import app.player.AutoPlayFragmentHolder;
import app.player.FollowingListFragment;
import app.player.ForegroundMonitor2;
import app.player.MusicPlaybackHelper;
import app.player.PageTrackUtils;
import app.player.TrackablePage;

import com.alibaba.fastjson.JSON;
import com.bilibili.app.lib.abtest.AbTestManager;
import com.bilibili.app.lib.abtest.TestHandle;
import com.bilibili.bplus.following.detail.FollowingDetailActivity;
import com.bilibili.bplus.following.settings.DynamicSettings;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.RelatedCardInfo;
import com.bilibili.bplus.followingcard.api.entity.VoteExtend;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PictureItem;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.followingcard.helper.PageTraceHelper;
import com.bilibili.bplus.followingcard.helper.UiThreadHelper;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.bplus.followingcard.trace.TraceTagMapper;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.lib.account.BiliAccount;

import java.util.List;

/**
 * Detail-page fragment that acts as the presenter's view: the presenter's callbacks land in
 * setWifiAutoPlay, setFollowEnabled, setFollowed, showRelatedCards, showError and showEmptyView.
 */
public class FollowingDetailFragment extends FollowingListFragment<DetailCardAdapter, RelatedCardPresenterImpl>
        implements TrackablePage, RelatedCardContract.RelatedCardView {
    /**
     * Holds only the delayed auto-play post; every path that posts or cancels clears all of its
     * messages.
     */
    private Handler handler2 = new Handler();
    /**
     * Remembered so that setAutoPlay can re-apply it once recyclerView exists in onViewCreated.
     */
    private boolean autoPlay = false;
    @Nullable
    private FollowingCard followingCard;
    @Nullable
    private VoteExtend voteExtend;
    /**
     * Packs every launch value into the arguments Bundle, so that onActivityCreated and
     * loadCardFromArguments can read them back after the fragment is recreated.
     */
    public static FollowingDetailFragment newInstance(long cardId, String cardString, int usage, long docId, int from, String locationType, @Nullable String VoteExtend, String requestId, int cardType, int pattern) {
        Bundle bundle = new Bundle();
        bundle.putLong("cardId", cardId);
        bundle.putString("cardString", cardString);
        bundle.putString("requestId", requestId);
        bundle.putInt("cardType", cardType);
        bundle.putInt("usage", usage);
        bundle.putLong("docId", docId);
        bundle.putInt("from", from);
        bundle.putString("extra_location_type", locationType);
        bundle.putString("voteExtendString", VoteExtend);
        bundle.putInt("pattern", pattern);

        FollowingDetailFragment fragment = new FollowingDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.layout.fragment_following_detail;
    }



    @Override
    public void onHeadClick(FollowingCard card, boolean isEnd) {
        // The base handling runs first, then isEnd picks the trace event: head click when true,
        // nickname click when false; both carry the shown card rather than the clicked one.
        super.onHeadClick(card, isEnd);
        if (isEnd) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_detail_head_click").followingCard(followingCard).build());
        } else {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_detail_nickname_click").followingCard(followingCard).build());
        }
    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here because onActivityCreated, which runs later, only loads data when presenter
        // is non-null.
        presenter = new RelatedCardPresenterImpl(this);

        if (recyclerView != null) {
            // The list sits in a page with an AppBarLayout, so its own nested scrolling is turned
            // off.
            recyclerView.setNestedScrollingEnabled(false);
            setAutoPlay(autoPlay);
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof FollowingDetailActivity) {
            AppBarLayout layout = ((FollowingDetailActivity) activity).getAppBarLayout();
            if (layout != null) {
                // Reports scroll state 1 to the exposure tracker on every offset change, then
                // re-posts autoPlayRunnable. Since each change cancels the pending post, state 0
                // is only sent once no change has arrived for 200 ms.
                layout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                    if (recyclerView != null) {
                        if (exposureTracker != null)
                            exposureTracker.onScrollStateChanged(recyclerView, 1);
                    }
                    UiThreadHelper.removeCallbacks(autoPlayRunnable);
                    UiThreadHelper.postDelayed(autoPlayRunnable, 200);
                });
            }
        }
    }

    /**
     * Closes the debounce started in the app bar listener by reporting scroll state 0.
     */
    Runnable autoPlayRunnable = () -> {
        if (recyclerView != null)
            if (exposureTracker != null)
                exposureTracker.onScrollStateChanged(recyclerView, 0);
    };


    /**
     * Stores the flag and also toggles the tracker, which may still be null before the view
     * exists.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (exposureTracker != null)
            exposureTracker.setEnabled(autoPlay);
    }

    @Override
    protected CardActionListener createCardListener() {
        return PageTabRegistry.getPageTabConfig("detail");
    }

    @Override
    public void onCardClicked(FollowingCard card, View cardView) {
        // Card clicks need a signed-in account; otherwise login starts with request code 1005,
        // which onActivityResult checks.
        if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
            super.onCardClicked(card, cardView);
        } else {
            AccountLoginHelper.startLoginFromFragment(this, 1005);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (recyclerView != null) {
            View container = recyclerView.findViewById(AppResources.id.video_container_view);
            // The shared auto-play holder is told about the visibility change only when the video
            // container found in this list is its current container view.
            if (AutoPlayFragmentHolder.getInstance().isContainerView(container)) {
                AutoPlayFragmentHolder.getInstance().setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Override
    public String getPageName() {
        return DynamicTraceReporter.buildDynamicKey("dt-detail", "0.0.pv");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (recyclerView != null) {
            View container = recyclerView.findViewById(AppResources.id.video_container_view);
            if (AutoPlayFragmentHolder.getInstance().isContainerView(container)) {
                AutoPlayFragmentHolder.getInstance().dispatchHiddenChanged(hidden);
            }
        }
        // Tells the foreground monitor about the page's visibility, the inverse of hidden.
        ForegroundMonitor2.getInstance().onPageVisibilityChanged(this, !hidden);
    }

    @Override
    public Bundle getPageParams() {
        // Page parameters for tracking are built from the current card; the Bundle is empty when
        // no card is set yet.
        return onRetryClicked();
    }

    private Bundle onRetryClicked() {
        Bundle bundle = new Bundle();
        if (followingCard != null) {
            // Adds "share_card_type" only for repost cards, and gives "dynamic_id" as a string.
            bundle.putString("card_type", TraceTagMapper.originTypeName(followingCard, true));
            if (followingCard.isRepostCard()) {
                bundle.putString("share_card_type", TraceTagMapper.repostTypeName(followingCard));
            }
            bundle.putString("dynamic_id", String.valueOf(followingCard.getDynamicId()));
        }
        return bundle;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All values default to -1 or empty so that a missing Bundle falls through to a network
        // load: with followingCard null and cardId -1, loadCardOfUser runs with docId -1.
        long cardId = -1;
        long docId = -1;
        String cardStr = null;
        int cardType = -1;
        int usage = -1;
        int from = -1;
        String session = "";
        String extraLocationType = "";
        int pattern = -1;
        if (getArguments() != null) {
            cardId = getArguments().getLong("cardId", -1);
            cardStr = getArguments().getString("cardString");
            usage = getArguments().getInt("usage", -1);
            docId = getArguments().getLong("docId", -1);
            from = getArguments().getInt("from", -1);
            session = getArguments().getString("requestId", "");
            cardType = getArguments().getInt("cardType", -1);
            pattern = getArguments().getInt("pattern", -1);
            String voteExtendString;
            extraLocationType = getArguments().getString("extra_location_type");
            voteExtendString = getArguments().getString("voteExtendString");
            // An empty or absent vote string leaves voteExtend null, so setWifiAutoPlay never
            // overrides the card's vote.
            if (!TextUtils.isEmpty(voteExtendString)) {
                this.voteExtend = JSON.parseObject(voteExtendString, VoteExtend.class);
            }
        }

        if (presenter != null) {
            // 动态相关
            presenter.setDetailType(usage);
            presenter.setSourceIndex(pattern);

            if (!TextUtils.isEmpty(cardStr)) {
                followingCard = presenter.parseCard(cardStr);
            }

            // Card type 4301, whether from the argument or the parsed card, turns off the host
            // activity's menu.
            if (cardType == 4301 || (followingCard != null && followingCard.getType() == 4301)) {
                getDetailActivity().menuEnabled = false;
            }

            // The passed card is shown straight away only when it parsed and is neither flagged
            // for refresh nor of type 4301 or -4301. For example, a parsed card with needRefresh 0
            // and type 8 takes the else branch, while type -4301 forces a load by cardId, or by
            // docId when cardId is -1.
            if (cardType == 4301 || followingCard == null || followingCard.needRefresh == 1 || followingCard.getType() == 4301 || followingCard.getType() == -4301) {
                // 不从缓存直接显示卡片
                if (cardId == -1) {
                    presenter.loadCardOfUser(getContext(), 2L, docId, session, pattern);
                } else {
                    presenter.loadDynamicCard(getContext(), cardId, session, pattern);
                }
            } else {
                // Treats the parsed card as a cached result, then asks the presenter to refresh
                // its follow state.
                setWifiAutoPlay(followingCard, true);
                presenter.refreshCardFollow(getContext(), followingCard);
            }
        }

        // 上报
        String label = from == -1 ? TraceTagMapper.pageTabCode(usage, followingCard) : getTypeLabel(from);
        // A "city" or "country" location type overrides the label computed above. For example,
        // from 10 gives "33", from 5 gives "5", and from -1 falls back to
        // TraceTagMapper.pageTabCode, but any of these becomes "23" for a city location.
        if ("city".equals(extraLocationType) || "country".equals(extraLocationType)) {
            label = "23";
        }
        // The duration trace is built only here, so onResume and onPause skip it if arguments were
        // processed before it exists.
        stateHelper = PageTraceHelper.newBuilder("dt_detail_duration").setPageTab(label).build();
    }

    private String getTypeLabel(int from) {
        // Maps from 10 to the label "33"; any other value is used as its own decimal string.
        if (from == 10) {
            return "33";
        }

        return String.valueOf(from);
    }

    @Override
    protected void initPresenter() {
        // Creates the adapter with this fragment as its listener; the presenter is created
        // separately in onViewCreated.
        adapter = new DetailCardAdapter(this, null);
    }

    @Override
    public int getTopicType() {
        return 13;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-play is only retried for the card types that hideLocation accepts, and only after
        // the card is known.
        if (hideLocation()) {
            scheduleAutoPlay();
        }

        if (stateHelper != null) {
            stateHelper.show();
        }

        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType());
    }

    /**
     * True for types -16, -8 and the ±512 and ±4097 to ±4101 families; false while no card is set.
     */
    private boolean hideLocation() {
        return followingCard != null && (followingCard.getType() == -16 ||
                followingCard.getType() == -8 || followingCard.getType() == 512
                || followingCard.getType() == 4097 || followingCard.getType() == 4098
                || followingCard.getType() == 4099 || followingCard.getType() == 4100
                || followingCard.getType() == 4101 || followingCard.getType() == -512
                || followingCard.getType() == -4097 || followingCard.getType() == -4098
                || followingCard.getType() == -4099 || followingCard.getType() == -4100
                || followingCard.getType() == -4101);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (stateHelper != null) {
            stateHelper.hide();
        }

        // Drops any pending auto-play so that it cannot start a video after the page is paused.
        handler2.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler2.removeCallbacksAndMessages(null);

        // The shared player is stopped only for types -16 and -8, a subset of the types that
        // auto-play.
        if (followingCard != null && (followingCard.getType() == -16 || followingCard.getType() == -8)) {
            AutoPlayFragmentHolder.getInstance().stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1005) {
                // 登录成功后继续处理头部卡片
                if (presenter != null && adapter != null && BiliAccount.getInstance(getContext()).isLoggedIn()) {
                    // Assumes position 0 still holds the detail card and repeats the follow action
                    // on it once login succeeds.
                    final FollowingCard head = (FollowingCard) adapter.getItemAt(0);
                    onFollowAction(head, -1L, false);
                }
            }
        }
    }

    /**
     * Called by the presenter with a loaded card, and by onActivityCreated with the parsed cached
     * card. It fills position 0 on first arrival; later calls only copy the view count into the
     * existing item.
     */
    @Override
    public void setWifiAutoPlay(FollowingCard result, boolean isFromCache) {
        // 需要刷新时清空adapter数据
        if (followingCard != null) {
            // This check uses the card held before the swap below, so a card flagged for refresh
            // has its old adapter rows cleared before the new one is added.
            if (followingCard.needRefresh == 1 && adapter != null) {
                adapter.resetData();
            }
        }
        // A null result keeps the card already held, for example one parsed from the arguments.
        if (result != null) {
            this.followingCard = result;
        }
        if (followingCard != null) {
            // Passing false refreshes the follow row without marking the host activity as loaded.
            setFollowEnabled(false);
            if (followingCard.cardInfo instanceof PaintingCard) {
                ((PaintingCard) followingCard.cardInfo).setFollowingDetail(true);
            }
        }
        // Fresh results get the vote extension from the arguments, while cached ones have their
        // like info cleared.
        if (!isFromCache) {
            if (voteExtend != null && followingCard != null && followingCard.extension != null) {
                followingCard.extension.vote = voteExtend;
            }
        } else {
            if (followingCard != null && followingCard.display != null) {
                followingCard.display.goodLikeInfo = null;
            }
        }
        // Reports a page view with the same key as getPageName and the same parameters as
        // getPageParams.
        ForegroundMonitor2.getInstance().reportPageShow(this, DynamicTraceReporter.buildDynamicKey("dt-detail", "0.0.pv"), onRetryClicked());
        if (adapter != null && followingCard != null) {
            // An empty adapter means this is the first arrival: the card is appended and the
            // follow-status load starts, along with the related-card load when
            // DynamicSettings.isFollowingDynamicEnabled is false. Otherwise only the view count of
            // the existing item is updated.
            if (adapter.getCardCount() <= 0) {
                adapter.appendItems(java.util.Collections.singletonList(followingCard));
                if (hideLocation()) {
                    // 设置自动播放
                    MusicPlaybackHelper.releaseForContext(getContext());
                    scheduleAutoPlay();
                }

                if (null != autoPlayHelper) {
                    // Exposure checks are scheduled only for card types that the auto-play helper
                    // tracks by position.
                    if (autoPlayHelper.isPositionTracked(followingCard.getType())) {
                        scheduleExposureCheck();
                    }

                }
                if (presenter != null) {
                    presenter.loadFollowStatus(getContext(), followingCard.getUserId());
                }

                if (!DynamicSettings.isFollowingDynamicEnabled()) {
                    presenter.loadRelatedCards(getActivity(), followingCard.getDynamicId(), followingCard.getUserId(), getRecommendType(), followingCard.getCardType());
                }

            } else {
                ((FollowingCard) adapter.getItemAt(0)).description.view = followingCard.description.view;
                // Payload 9 asks the adapter for a partial rebind of position 0 instead of a full
                // redraw.
                adapter.updateCardWithPayload(0, Integer.valueOf(9));
            }

        }

        // The host activity receives the raw result, which may be null, together with the cache
        // flag.
        getDetailActivity().bindCard(result, isFromCache);

        // Copies the card's business id, dynamic type and dynamic id onto the pending duration
        // event.
        if (stateHelper != null && stateHelper.event != null && followingCard != null) {
            /* 上报拿到的id */
            stateHelper.event.origId = String.valueOf(followingCard.getBusinessId());
            stateHelper.event.dynamicType = followingCard.traceDynamicType();
            stateHelper.event.dynamicId = String.valueOf(followingCard.getDynamicId());
        }
    }

    @Override
    protected void loadMore() {
        // 动态详情页面，不能加载更多
    }

    /**
     * Restarts auto-play and clears the holder's playback state, only for card types that
     * auto-play.
     */
    public void resumeVideo() {
        if (hideLocation()) {
            scheduleAutoPlay();
            AutoPlayFragmentHolder.getInstance().clearPlayback();
        }
    }

    private void scheduleAutoPlay() {
        // Skips scheduling when music playback is not allowed in this context.
        if (!MusicPlaybackHelper.isMusicPlayable(getContext())) return;

        // Cancels any earlier pending post, so repeated calls leave a single 500 ms auto-play.
        handler2.removeCallbacksAndMessages(null);
        handler2.postDelayed(() -> {
            if (adapter != null && recyclerView != null) {
                // Looks up the holder at layout position 0, the detail card; if it is not laid out
                // yet, nothing plays.
                CardViewHolder holder = (CardViewHolder) recyclerView.findViewHolderForLayoutPosition(0);
                if (holder != null) {
                    final View view = holder.itemView.findViewWithTag("view_auto_play_container");
                    playVideo(0, view);
                }
            }
        }, 500);
    }

    @Override
    public void setFollowEnabled(boolean followEnabled) {
        if (adapter != null) {
            // Payload 1 refreshes position 0 whatever followEnabled is.
            adapter.updateCardWithPayload(0, Integer.valueOf(1));
        }
        // The follow-button exposure event is sent only while the card is not followed.
        if (followingCard != null && !followingCard.parseAttribute.isFollowed) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_detail_follow_show").followingCard(followingCard).build());
        }
        // Only a true followEnabled marks the activity as loaded; the follow flag is always
        // mirrored onto the activity's own card.
        if (getDetailActivity().getCard() != null) {
            if (followEnabled) {
                getDetailActivity().markDetailLoaded();
            }
            getDetailActivity().getCard().parseAttribute.isFollowed = followingCard.parseAttribute.isFollowed;
        }
    }

    @Override
    public void setFollowed(boolean followed) {
        if (followingCard != null) {
            followingCard.parseAttribute.isFollowed = followed;
        }
    }

    @Override
    public void showRelatedCards(RelatedCardInfo result) {
        // The related block is a type-15 card wrapping the result; it is appended only when at
        // least one related dynamic exists.
        FollowingCard relCard = new FollowingCard<>(15);
        if (result != null && result.relatedDynamics != null && result.relatedDynamics.size() > 0) {
            result.origin = followingCard;
            relCard.cardInfo = result;
            adapter.appendItems(java.util.Collections.<FollowingCard>singletonList(relCard));
        }
    }

    @Override
    public void showError() {
        getDetailActivity().showLoadFailed();
    }

    @Override
    public void showEmptyView() {
        getDetailActivity().showNotExist();
    }


    private FollowingDetailActivity getDetailActivity() {
        return (FollowingDetailActivity) getActivity();
    }

    @Override
    public void onUnfoldChanged(boolean isUnfold, @NonNull FollowingCard card) {
        /*do nothing*/
    }

    @Override
    public void isActivityCardWithoutSketch(@NonNull FollowingCard card) {
        // Runs confirmDelete, onCardBackgroundClick and deleteCard in that order on the given
        // card.
        if (card != null) {
            confirmDelete(card);
            onCardBackgroundClick(card);
            deleteCard(card);
        }
    }

    @Override
    public void openImageViewerAt(FollowingCard card, List<PictureItem> pictures, int index, int x, int y) {
        super.openImageViewerAt(card, pictures, index, x, y);
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_detail_picture_click")
                .followingCard(card)
                .msg("")
                .build());
    }

    @Override
    public void onRefreshAction() {
        // A retry reloads from the original arguments rather than from the current card.
        loadCardFromArguments();
    }

    /**
     * Repeats the argument parsing and load choice of onActivityCreated, but always loads from the
     * network; cardId -1 selects the docId path.
     */
    private void loadCardFromArguments() {
        if (getArguments() != null && presenter != null) {
            long cardId = getArguments().getLong("cardId", -1L);
            long docId = getArguments().getLong("docId", -1L);
            String cardStr = getArguments().getString("cardString");
            String session = getArguments().getString("requestId", "");
            int pattern = getArguments().getInt("pattern", -1);
            if (!TextUtils.isEmpty(cardStr)) {
                followingCard = presenter.parseCard(cardStr);
            }
            if (cardId == -1) {
                presenter.loadCardOfUser(getContext(), 2L, docId, session, pattern);
            } else {
                presenter.loadDynamicCard(getContext(), cardId, session, pattern);
            }
        }
    }

    /**
     * Reads the recommend type from the "dt_detail_recommend" experiment. For example, the value
     * "2" gives 2, while a non-numeric value, a missed experiment or an absent variable gives 0.
     */
    private int getRecommendType() {
        int type = 0;
        TestHandle testHandle = AbTestManager.getExperiment("dt_detail_recommend");
        if (testHandle.isHit() && testHandle.getVariable() != null) {
            String recommendType = testHandle.getVariable().getValue();
            try {
                // A NumberFormatException is swallowed, so type keeps its default of 0.
                type = Integer.valueOf(recommendType);
            } catch (NumberFormatException e) {
            }
        }
        return type;
    }

    @Override
    public boolean isTrackable() {
        // Whether this page is tracked is decided by PageTrackUtils for this fragment.
        return PageTrackUtils.isTrackable(this);
    }
}
