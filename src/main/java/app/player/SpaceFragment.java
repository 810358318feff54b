/*
 * Shows one user's space feed. onCreate reads the viewer's mid from the account, the target mid
 * from the arguments and a BusinessAccess from tab_from; onViewCreated creates UserSpacePresenter
 * and starts the first load. The presenter calls back into showCards, showEndState and the other
 * FollowingListView methods, which feed cards and folded groups into the SpaceCardAdapter.
 * BusinessAccess decides the adapter key, the page tab, the page name and whether pull-to-refresh
 * stays enabled.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.followingcard.constant.BusinessAccess;
import com.bilibili.bplus.followingcard.constant.BusinessAccessLookup;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.RouteRequest2;

import java.util.ArrayList;
import java.util.List;

public class SpaceFragment extends FollowingListFragment<SpaceCardAdapter, UserSpacePresenter>
        implements FollowingListContract.FollowingListView, TrackablePage, ItemPagerAdapter2.FragmentFactory {
    /**
     * Mid of the signed-in account, sent with every feed request as the viewer.
     */
    private long selfMid;
    /**
     * Mid of the space owner being shown, read from the mid argument, or 0 if that argument is
     * absent.
     */
    private long mid;
    /**
     * Holds SPACE until onCreate resolves it from the tab_from argument.
     */
    @NonNull
    private BusinessAccess businessAccess = BusinessAccess.SPACE;

    /**
     * Builds the fragment with mid, name and tab_from arguments; onCreate reads mid and tab_from
     * back.
     */
    public static SpaceFragment newInstance(long mid, String name, String tabFrom) {
        Bundle args = new Bundle();
        args.putLong("mid", mid);
        args.putString("name", name);
        args.putString("tab_from", tabFrom);
        SpaceFragment fragment = new SpaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfMid = BiliAccount.getInstance(getContext()).getMid();
        mid = getArguments().getLong("mid", 0);
        businessAccess = BusinessAccessLookup.BusinessAccessResolver.resolve(
                getArguments().getString("tab_from", ""));
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_space_tab_show")
                .status().build());
    }

    @Override
    public int getContainerId() {
        return BplusR.id.fl_container;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stops any autoplaying card player before the view is inflated.
        AutoPlayFragmentHolder.getInstance().stop();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before onRefresh, because onRefresh calls presenter.loadFeed.
        presenter = new UserSpacePresenter(this);
        onRefresh();
    }

    @Override
    protected int getLayoutRes() {
        return BplusR.layout.fragment_following_user_space;
    }

    @Override
    protected CardActionListener createCardListener() {
        return PageTabRegistry.getPageTabConfig("space");
    }

    /**
     * Creates an anonymous SpaceCardAdapter whose card types are keyed by
     * businessAccess.getAdapterKey() instead of the fixed key 1, and which still adds the end
     * placeholder.
     */
    @Override
    protected void initPresenter() {
        adapter = new SpaceCardAdapter(this, null) {
            @Override
            public void onAttachContext(FollowingCardFragment cardContext) {
                super.initCardTypes(cardContext, businessAccess.getAdapterKey());
                addEndPlaceholder(cardContext);
            }
        };
    }

    @Override
    public int getTopicType() {
        return businessAccess.getPageTab();
    }

    /**
     * Requests the next page; the presenter ignores the request while a load is running or when no
     * pages remain.
     */
    @Override
    protected void loadMore() {
        presenter.loadFeed(getContext(), false, selfMid, mid);
    }

    /**
     * Besides the base report, sets the current page tab and tells ForegroundMonitor2 that the
     * page is visible; reportPageHide reports it as hidden again.
     */
    @Override
    protected void reportPageShow() {
        super.reportPageShow();
        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType());
        ForegroundMonitor2.getInstance().track(this, true);
    }

    @Override
    protected void reportPageHide() {
        super.reportPageHide();
        ForegroundMonitor2.getInstance().track(this, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType());
    }

    @Override
    public void showCards(boolean refresh, List<FollowingCard> cards, LongSparseArray2<List<FollowingCard>> foldedGroups) {
        // When this business access does not support refresh, pull-to-refresh is turned off each
        // time cards arrive.
        if (refreshLayout != null && !businessAccess.getSupportRefresh()) {
            refreshLayout.setEnabled(false);
        }
        showOnlyState(1);
        // A refresh replaces the card list and folded groups through runThenRefresh and schedules
        // an exposure check. A load-more appends cards and sets the folded groups from the
        // presenter's map.
        if (refresh) {
            runThenRefresh(() -> {
                ((SpaceCardAdapter) adapter).replaceCards(cards);
                ((SpaceCardAdapter) adapter).addFoldedGroups(foldedGroups);
            });

            scheduleExposureCheck();
        } else {
            ((SpaceCardAdapter) adapter).appendCards(cards);
            ((SpaceCardAdapter) adapter).setFoldedGroups(foldedGroups);
        }
    }

    /**
     * Appends one end card of type -10101, which the adapter's end delegate displays, carrying the
     * end-of-list text; nothing is added when the adapter is missing or empty.
     */
    @Override
    public void showEndState() {
        if (adapter == null) return;
        if (adapter.getItemCount() > 0) {
            FollowingCard<Object> endCard = new FollowingCard<>(-10101,
                    getContext().getString(BplusR.string.following_user_space_end));
            List<FollowingCard> appendData = new ArrayList<>();
            appendData.add(endCard);
            ((SpaceCardAdapter) adapter).appendCards(appendData);
        }
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        presenter.loadFeed(getContext(), true, selfMid, mid);
    }

    /**
     * The page name is the business page key joined with 0.0.pv by DynamicTraceReporter.
     */
    @Override
    public String getPageName() {
        return DynamicTraceReporter.buildDynamicKey(businessAccess.getPage(), "0.0.pv");
    }

    /**
     * The page params carry the space owner's mid as a string under up_mid.
     */
    @Override
    public Bundle getPageParams() {
        Bundle params = new Bundle();
        params.putString("up_mid", String.valueOf(mid));
        return params;
    }

    /**
     * After the base removal, looks up the card's dynamic id in the adapter and, if it is still
     * found, expands the folded cards at that position.
     */
    @Override
    public void onCardRemoveAction(FollowingCard followingCard) {
        super.onCardRemoveAction(followingCard);
        int index = adapter.findPositionByDynamicId(followingCard.getDynamicId());
        if (index >= 0) {
            adapter.expandFoldedCard(index);
        }
    }

    /**
     * Router action that builds a SpaceFragment from the request extras, with name and tab_from
     * defaulting to empty strings.
     */
    public static class SpaceFragmentRouter implements com.bilibili.lib.router.Action {
        @Override
        public Object act(RouteRequest2 routeRequest) {
            return createFragment(routeRequest);
        }

        public Fragment createFragment(RouteRequest2 request) {
            return newInstance(request.extras.getLong("mid"),
                    request.extras.getString("name", ""),
                    request.extras.getString("tab_from", ""));
        }
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}
