/*
 * Shows the feed to a user who is not logged in, either as the hot page or as a page whose main
 * content is a login prompt. A presenter loads hot topics, the feed and a nearby-post count, and
 * calls back through showCards, showHotTopic and showNearlyNum, which place cards in the adapter.
 * When the parent home fragment shows or hides this page, show and hide events go to the duration
 * tracker, and the first show of an empty hot page starts a refresh. Clicks and unfold actions on
 * cards are reported to the recommend API by dynamic id, and a permission prompt can lead to the
 * nearby-posts screen.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.base.AppHolder;
import com.bilibili.bplus.following.help.FollowingPermissionHelper;
import com.bilibili.bplus.following.lbs.LBSNearlyActivity;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.NearlyNumCard;
import com.bilibili.bplus.followingcard.api.entity.PoiLocation;
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.followingcard.helper.PageTraceHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.bplus.followingcard.trace.util.FollowingDuration;
import com.bilibili.bplus.followingcard.trace.util.TracePageTabHolder;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import java.util.List;

public class NoLoginFollowingFragment extends FollowingListFragment<HotTopicAdapter,
        FollowingFeedPresenter2>
        implements FollowingContract.View2, LbsSettingCallback, NearlyCardCallback, TrackablePage {
    private View noLoginWrapper;
    /**
     * Read from the arguments in onCreate: it is true when the argument is missing, and stays
     * false if there are no arguments at all.
     */
    private boolean isHotPage;
    @Nullable
    private LocationInfo3 nearlyLocation;
    /**
     * The first refresh waits 400 ms before loading the nearby count, and later refreshes load it
     * at once.
     */
    boolean firstLoad = true;


    @Override
    protected CardActionListener createCardListener() {
        return PageTabRegistry.getPageTabConfig("hot");
    }

    /**
     * The refresh time and uid are stored in the arguments here, but onCreate reads back only
     * isHotPage.
     */
    public static Fragment newInstance(boolean isHotPage, long uid, int refreshTime) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHotPage", isHotPage);
        bundle.putInt("refreshTime", refreshTime);
        bundle.putLong("uid", uid);
        NoLoginFollowingFragment f = new NoLoginFollowingFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isHotPage = getArguments().getBoolean("isHotPage", true);
        }
    }

    @Override
    protected int getReminderMargin() {
        // Keeps the reminder 48 dp above the bottom of the visible area; for example, with
        // visibleHeight 1000 px at density 2 the margin is 1000 - 96 = 904 px.
        return visibleHeight - DensityUtils2.dpToPx(AppHolder.getApplication(), 48f);
    }

    @Override
    public int getContainerId() {
        return AppResources8.ViewIds.fl_root;
    }


    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragment = super.onCreateView(inflater, container, savedInstanceState);
        stateHelper = PageTraceHelper.newBuilder("dt_duration").setPageTab("hot").build();
        fragment.findViewById(AppResources8.ViewIds.login).setOnClickListener(
                (v) -> {
                    AccountLoginHelper.startLoginFromActivity(getActivity(), 0);
                    FollowingTraceReporter.reportDynamicEvent(
                            FollowDynamicEvent.Builder.eventId("dt_login_click").followingCard(null).build());
                }
        );
        noLoginWrapper = fragment.findViewById(AppResources8.ViewIds.no_login_wrapper);
        // Registers the login wrapper as state 4, so showOnlyState(4) shows the login prompt and
        // hides the other state views.
        stateViews.put(4, noLoginWrapper);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is built here, after the view exists, and refresh, load-more and the
        // permission callback all use it.
        presenter = new FollowingFeedPresenter2(this);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources8.LayoutRes2.fragment_following_home_recommend;
    }

    @Override
    protected void initPresenter() {
        adapter = new HotTopicAdapter(this, null);
        // Asks the adapter to update its hot-topic card as soon as the adapter is built.
        adapter.updateHotTopic();
    }

    @Override
    public int getTopicType() {
        return -200;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FollowingTraceReporter.reportPageInfo(
                new FollowingReportPageInfo("dt_hot_page")
                        .setPageTabAndRef("", ""));
        if (!isHotPage) {
            // A page that is not the hot page starts with an empty refresh, which shows the login
            // prompt through showCards.
            showCards((List<FollowingCard>) null, 1, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stateHelper != null) {
            // These lifecycle events count toward the tracked duration only when this page is the
            // one the user sees.
            if (getUserVisibleHint()) {
                stateHelper.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (stateHelper != null) {
            if (getUserVisibleHint()) {
                stateHelper.hide();
            }
        }
    }


    @Override
    protected void reportPageShow() {
        super.reportPageShow();
        if (stateHelper != null) {
            stateHelper.show();
        }
        Fragment fragment = getParentFragment();
        if (fragment instanceof FollowingHomeFragment) {
            ((FollowingHomeFragment) fragment).bindPage(this, -200);
            // Lazy load: a hot page starts its first refresh when the parent first shows it with
            // no items.
            if (isHotPage && adapter.getItemCount() <= 0) {
                onRefresh();
            }
            // On a tab switch the time so far is recorded, then the tracker is reset and started
            // again for this tab.
            if (TracePageTabHolder.getInstance().isTabChanged()) {
                FollowingTraceReporter.reportPageInfo(new FollowingReportPageInfo("dt_tab_page"));
                FollowingDuration.INSTANCE.record();
                FollowingDuration.INSTANCE.reset();
                FollowingDuration.INSTANCE.onStart();
            }
        }
    }


    @Override
    protected void reportPageHide() {
        super.reportPageHide();
        if (stateHelper != null) {
            stateHelper.hide();
        }
        // Resumes the shared autoplay holder when this page is hidden.
        AutoPlayFragmentHolder.getInstance().resume();
    }

    @Override
    protected void loadMore() {
        requestData(false);
    }


    @Override
    public void showCards(List<FollowingCard> cards, int refreshTime, boolean isRefresh) {
        // The non-hot page has no pull-to-refresh, so the gesture is disabled whenever cards
        // arrive.
        if (!isHotPage && refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }

        // An empty refresh shows the login prompt on the non-hot page and the error view on the
        // hot page; an empty load-more goes on to the adapter.
        if (isRefresh && (cards == null || cards.isEmpty())) {
            if (!isHotPage) {
                showOnlyState(4);
            } else {
                showError();
            }
        } else {
            noLoginWrapper.setVisibility(View.GONE);
            showOnlyState(1);
            if (isRefresh) {
                // Replaces all cards through runThenRefresh and then schedules an exposure check
                // for the new cards.
                runThenRefresh(() -> adapter.replaceCards(cards));
                scheduleExposureCheck();
            } else {
                adapter.appendCards(cards);
            }
        }
    }

    @Override
    protected boolean isAtTop() {
        return RecyclerScrollHelper.hasTopCardAtTop(adapter, recyclerView);
    }


    @Override
    public void showEmptyView() {
        // Adds an end-of-list card only when the list already has items, so an empty list gets no
        // footer.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.addEndCard();
        }
    }

    @Override
    public void showEmpty() {
        if (isHotPage) {
            super.showEmpty();
        } else {
            showOnlyState(4);
        }
    }

    @Override
    public void onRefresh() {
        // Pending loads are cancelled first so results from an older request cannot arrive after
        // this refresh starts.
        presenter.cancelLoads();
        super.onRefresh();

        if (null != recyclerView) {
            // The nearby count is loaded from a posted task on the list's view; if the view does
            // not exist yet, this refresh skips it.
            recyclerView.postDelayed(() -> {
                presenter.loadNearbyNumber(getContext());
                firstLoad = false;
            }, firstLoad ? 400 : 0);
        }
        // Passes clean as true so the feed starts again instead of adding a page.
        requestData(true);
        refreshBanners();
    }


    @Override
    public void showHotTopic(@Nullable HotTopic cardInfo) {
        // With no topics the adapter only recalculates where the hot-topic card sits; otherwise a
        // card of type -10089 is placed.
        if (cardInfo == null || cardInfo.list == null || cardInfo.list.size() == 0) {
            adapter.refreshHotTopicPosition();
        } else {
            FollowingCard newCard = new FollowingCard<HotTopic>(-10089);
            newCard.cardInfo = cardInfo;
            // Whether the list is at the top is read before inserting, because the insert changes
            // the layout; only a list that was at the top is scrolled to the new card.
            boolean atTop = isAtTop();
            adapter.placeHotTopicCard(newCard);
            if (atTop) {
                RecyclerScrollHelper.scrollToIndex(recyclerView, adapter.findPositionByCardType(-10089));
            }
        }
    }

    @Override
    public void hideLoading() {
        // Scrolls to the top and then has the presenter mark loading from the callback.
        RecyclerScrollHelper.scrollToTopAndRun(recyclerView, () -> presenter.markLoading(), "renderSearch_recommend");
    }



    private void refreshBanners() {
        presenter.loadHotTopic();
    }

    private void requestData(boolean clean) {
        // The last argument tells the presenter whether the adapter is empty when the request is
        // made.
        presenter.loadFollowing(getContext(), uid, clean, adapter.getItemCount() <= 0);
    }


    @Override
    public void onSettingClick() {
        // Request code 102 is the value onRequestPermissionsResult checks. Once permission is
        // granted, the special card is removed and the nearby count is loaded again.
        FollowingPermissionHelper.grantLocationPermission(this, 102, () -> {
            adapter.removeSpecialCard();
            presenter.loadNearbyNumber(getContext());
            return null;
        });
    }

    @Override
    public void showNearlyNum(NearlyNumCard card, LocationInfo3 location) {
        // A count of zero or less adds no card and leaves the stored location as it was.
        if (null != adapter && card.dynamic_count > 0) {
            nearlyLocation = location;
            adapter.insertNearlyNumCard(
                    new FollowingCard<NearlyNumCard>(-11015, card));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (102 == requestCode) {
            PermissionResults.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onNearlyCardClick() {
        if (nearlyLocation != null) {
            PoiLocation poiLocation = new PoiLocation();
            poiLocation.lat = nearlyLocation.getLatitude();
            poiLocation.lng = nearlyLocation.getLongitude();
            startActivity(LBSNearlyActivity.createIntent(getContext(), poiLocation));
        }
    }


    @Override
    public String getPageName() {
        return DynamicTraceReporter.buildDynamicKey("hot-dt", "0.0.pv");
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public void isActivityCardWithoutSketch(@NonNull FollowingCard item) {
        super.isActivityCardWithoutSketch(item);
        // Reports to the recommend API with the uid and the card's dynamic id, after the parent
        // class handles the card.
        FollowingNetApi.reportRecommend(1, uid, item.getDynamicId());
    }

    @Override
    public void onCommentClick(FollowingCard card, boolean foldZan, int position) {
        super.onCommentClick(card, foldZan, position);
        // Folded and unfolded comment clicks send different codes, the same two that
        // onUnfoldChanged sends.
        if (foldZan) {
            FollowingNetApi.reportRecommend(4, uid, card.getDynamicId());
        } else {
            FollowingNetApi.reportRecommend(6, uid, card.getDynamicId());
        }
    }

    @Override
    public void onUnfoldChanged(boolean isUnfold, @NonNull FollowingCard item) {
        if (isUnfold) {
            FollowingNetApi.reportRecommend(4, uid, item.getDynamicId());
        } else {
            FollowingNetApi.reportRecommend(6, uid, item.getDynamicId());
        }
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }

    /**
     * Router action that returns this fragment's class instead of an instance.
     */
    public static class RecommendAction implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            Class cls = getTargetClass(request);
            return cls;
        }

        public Class getTargetClass(RouteRequest2 request) {
          return NoLoginFollowingFragment.class;
        }
    }
}
