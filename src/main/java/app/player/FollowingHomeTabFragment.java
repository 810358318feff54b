/*
 * Base for the feed tabs inside FollowingHomeFragment, adding an empty-state view, a button that
 * switches to the following tab, paging and notification handling on top of FollowingListFragment.
 * createArguments supplies the tag type, uid and refresh time; tagType picks the card action
 * config and is passed to the parent through bindPage each time the page is shown. reachedEnd, set
 * from load results and from setLoading, decides which empty-state image, text and button
 * visibility showState and showOnlyState use. Refresh results replace the adapter's cards,
 * next-page results append them, and stateHelper is shown or hidden to follow visibility, pause
 * and resume.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.following.widget.FollowingToast;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.NotificationInfo;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.bplus.followingcard.helper.LinkRouter;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.util.FollowingDuration;
import com.bilibili.bplus.followingcard.trace.util.TracePageTabHolder;
import com.bilibili.lib.account.BiliAccount;

import java.util.List;

public abstract class FollowingHomeTabFragment<T extends FoldedCardAdapter,P extends CardActionNavigator>
        extends FollowingListFragment<T,P>
        implements FollowingListView, NotificationActionListener {

    /**
     * Set from hasUpdate on non-refresh and next-page loads and from forDialog in setLoading;
     * hideLocation returns it to choose the empty-state look.
     */
    protected boolean reachedEnd = false;
    protected int tagType;
    protected Button toHotButton;
    protected ImageView emptyImage;
    protected TextView emptyText;

    /**
     * Only "tag" is read here, in onViewCreated.
     */
    protected static Bundle createArguments(int tagType, long uid, int refreshTime) {
        Bundle args = new Bundle();
        args.putInt("tag", tagType);
        args.putLong("uid", uid);
        args.putInt("refreshTime", refreshTime);
        return args;
    }

    @CallSuper
    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        toHotButton = (Button) view.findViewById(AppResources8.ViewIds.to_hot);
        emptyImage = (ImageView) view.findViewById(AppResources8.ViewIds.empty_image);
        emptyText = (TextView) view.findViewById(AppResources8.ViewIds.empty_text);
        return view;
    }

    @Override
    protected int getLayoutRes() {
        return AppResources8.LayoutRes2.fragment_following_home_exhibition_tag;
    }

    @Override
    public int getContainerId() {
        return AppResources8.ViewIds.fl_root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be read before setupCardActionListener, which switches on it; a missing argument
        // gives 0 and the "0" config.
        tagType =  getArguments().getInt("tag", 0);
        setupCardActionListener();
        toHotButton.setOnClickListener(v -> onHotPageShown());
    }

    /**
     * 8 or 520 give "video", 32 or 512 give "bangumi", 268435455 gives "sum", and anything else
     * gives "0". Unlike bindPage, 8 maps to "video" here and -200 falls to "0".
     */
    protected void setupCardActionListener() {
        switch (tagType){
            case 8:
            case 520:
                cardListener = PageTabRegistry.getPageTabConfig("video");
                break;
            case 32:
            case 512:
                cardListener = PageTabRegistry.getPageTabConfig("bangumi");
                break;
            case 268435455:
                cardListener = PageTabRegistry.getPageTabConfig("sum");
                break;
            default:
                cardListener = PageTabRegistry.getPageTabConfig("0");
                break;
        }
    }

    @Override
    protected CardActionListener createCardListener() {
        return PageTabRegistry.getPageTabConfig("0");
    }

    @Override
    protected int getReminderMargin() {
        // The visible height minus 48 dp converted to pixels.
        return visibleHeight - ScreenUtils.dpToPx(AppHolder.getApplication(), 48.0F);
    }

    @Override
    protected void loadMore() {
        loadNextPage();
    }

    @Override
    protected void reportPageShow() {
        // Binding to the parent keeps currentPage and the trace tag on the visible tab. An empty
        // adapter starts a first load. When the trace holder reports a tab change, the page info
        // is sent and the duration timer is recorded, reset and started again in that order, so
        // the previous tab's time is stored before the new count begins.
        super.reportPageShow();
        FollowingHomeFragment fragment = getHomeFragment();
        if (fragment != null) {
            fragment.bindPage(this, tagType);
        }
        if (stateHelper != null) stateHelper.show();
        if (adapter.getItemCount() <= 0) onRefresh();
        if (TracePageTabHolder.getInstance().isTabChanged()) {
            FollowingTraceReporter.reportPageInfo(new FollowingReportPageInfo("dt_tab_page"));
            FollowingDuration.INSTANCE.record();
            FollowingDuration.INSTANCE.reset();
            FollowingDuration.INSTANCE.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page the user can see shows its state, so pager pages kept off screen stay
        // hidden.
        if (stateHelper != null && getUserVisibleHint()) stateHelper.show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (stateHelper != null) {
            if (hidden) {
                stateHelper.hide();
            } else {
                stateHelper.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (stateHelper != null && getUserVisibleHint()) {
            stateHelper.hide();
        }
    }

    @Override
    protected void reportPageHide() {
        super.reportPageHide();
        if (stateHelper != null) stateHelper.hide();
        // Resumes the shared auto-play holder whenever this page hides.
        AutoPlayFragmentHolder.getInstance().resume();
    }

    @CallSuper
    @Override
    public boolean handleLoadResultAt(List<FollowingCard> cards, LongSparseArray2<List<FollowingCard>> foldedGroups,
                                      boolean refresh, int dynamicCount, boolean hasUpdate) {
        // Stops the refresh spinner, then returns true without touching the list on a refresh that
        // has an empty result or when the adapter already holds items. For example, a refresh with
        // 5 items on screen returns true at once and the new cards are ignored. Otherwise it shows
        // state 1, replaces cards and folded groups, schedules an exposure check and returns
        // false.
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);

        if (!refresh) {
            reachedEnd = hasUpdate;
        }
        if (adapter.getItemCount() > 0 && refresh) {
            return true;
        }
        if (refresh && (cards == null || cards.isEmpty())) {
            return true;
        }

        Fragment parent = getParentFragment();
        // The count toast appears only for a non-refresh load with a positive count and only while
        // this page, its parent and its grandparent are all visible.
        if (parent != null && parent.getParentFragment() != null && !refresh && dynamicCount > 0 &&
                parent.getParentFragment().isVisible() && parent.isVisible() && isVisible()) {
            FollowingToast.showToast(getContext(),
                    String.format(
                            getString(AppResources8.StringRes2.tip_refresh),
                            dynamicCount)
            );
        }

        showOnlyState(1);
        runThenRefresh(() -> {
            adapter.replaceCards(cards);
            adapter.addFoldedGroups(foldedGroups);
        });

        scheduleExposureCheck();

        return false;
    }

    /**
     * 加载下一页
     */
    @CallSuper
    @Override
    public boolean handleLoadResult(List<FollowingCard> cards, LongSparseArray2<List<FollowingCard>> foldedGroups, boolean hasUpdate) {
        // When the last card already has type -10100, the page is not appended and true is
        // returned; otherwise cards are appended, folded groups set and false returned.
        reachedEnd = hasUpdate;
        int count = adapter.getCardCount();
        if (count > 0 && adapter.getCardTypeAt(count - 1) == -10100) {
            return true;
        }

        adapter.appendCards(cards);
        adapter.setFoldedGroups(foldedGroups);
        return false;
    }

    @Override
    public boolean handleNotification(NotificationInfo info) {
        return true;
    }

    @CallSuper
    @Override
    public void setLoading(boolean forDialog) {
        // The flag goes into reachedEnd before showState(3, true), so setLoading(true) shows the
        // end-of-home image with the to-hot button and setLoading(false) shows the no-following
        // image with the button hidden.
        reachedEnd = forDialog;
        adapter.clearExpandedCards();
        showState(3, true);
    }

    @Override
    public void onCardsLoaded(List<FollowingCard> cards) {
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Only for a logged-in user: reports the refresh event, reloads uid from the account and
        // loads with the flag true when the adapter is null or empty.
        if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_index_refresh")
                    .followingCard(null).build());
            uid = BiliAccount.getInstance(getContext()).getMid();
            presenter.openDetailWithFlag(getContext(), uid, !(adapter != null && adapter.getItemCount() > 0));
        }
    }

    @Override
    public void onPreparePlay() {
        super.onPreparePlay();
        if (adapter != null) {
            // Gives the card holder the adapter's current folded groups.
            cardHolder.setCallback(adapter.getFoldedGroups());
        }
    }

    @Override
    public void trackUnfoldClick(FollowingCard card) {
        super.trackUnfoldClick(card);
        // A negative position means the card is not in the adapter, and nothing is expanded.
        int pos = adapter.findPositionByDynamicId(card.getDynamicId());
        if (pos >= 0) adapter.expandFoldedCard(pos);
    }

    private void loadNextPage() {
        presenter.openDetail(getContext(), uid);
    }

    /**
     * @param notificationId 大于 0 时记录该 id, -2 为涨粉通知, -1 为默认通知
     */
    @Override
    public void onNotificationClose(long notificationId) {
        // Refreshes the list, clears the parent's notification and stores a positive id. The close
        // report is marked "notice" for positive ids, "grow_fans" for -2, and "bangumi" for
        // anything else, including -1.
        adapter.refresh();
        ((FollowingHomeFragment) getParentFragment()).clearNotification();
        if (notificationId > 0)
            BiliPreferences.getInstance(getContext()).putLong("notificationId", notificationId);

        String value = "bangumi";
        if (notificationId > 0)
            value = "notice";
        else if (notificationId == -2) value = "grow_fans";

        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_news_close").pageTab().status().mark(value).build());
    }

    @Override
    public void onNotificationClick(NotificationInfo info) {
        // Type 0 with a non-empty link opens it; type 2 closes with -2, reports and opens the
        // follower page built from uid and updateCount; any other case, including type 0 without a
        // link, closes with -1 and switches the parent to its default tab. The click report is
        // then marked "notice", "grow_fans" or "bangumi" by type.
        if (info.type == 0 && !TextUtils.isEmpty(info.url)) {
            LinkRouter.openLink(getContext(), info.url);
        } else if (info.type == 2) {
            onNotificationClose(-2);
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_fans_grow_up").build());
            String url = "https://space.bilibili.com/h5/follow?mid=" + uid + "&type=fans&newfans=" + info.updateCount;
            LinkRouter.openLink(getContext(), url);
        } else {
            onNotificationClose(-1);
            ((FollowingHomeFragment) getParentFragment()).selectDefaultTab();
        }
        String value = "bangumi";
        if (info.type == 0)
            value = "notice";
        else if (info.type == 2) value = "grow_fans";
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_news_click").pageTab().status().mark(value).build());
    }

    @Override
    protected void showOnlyState(int state) {
        // Only state 3 is adjusted. When reachedEnd is set it shows the end-of-home image and text
        // with the button visible, otherwise the no-following image and text with the button
        // invisible but still taking space; showState applies the same rule.
        if (hideLocation() && state == 3) {
            emptyImage.setImageResource(AppResources8.DrawableRes.img_home_end);
            emptyText.setText(getContext().getText(AppResources8.StringRes2.tip_home_no_following));
            toHotButton.setVisibility(View.VISIBLE);
        }
        else if(!hideLocation() && state == 3) {
            emptyImage.setImageResource(AppResources8.DrawableRes.img_home_no_following);
            emptyText.setText(getContext().getText(AppResources8.StringRes2.tip_no_following_another));
            toHotButton.setVisibility(View.INVISIBLE);
        }
        super.showOnlyState(state);
    }

    @Override
    protected void showState(int state, boolean isLoadMore) {
        if (hideLocation() && state == 3) {
            emptyImage.setImageResource(AppResources8.DrawableRes.img_home_end);
            emptyText.setText(getContext().getText(AppResources8.StringRes2.tip_home_no_following));
            toHotButton.setVisibility(View.VISIBLE);
        }
        else if(!hideLocation() && state == 3) {
            emptyImage.setImageResource(AppResources8.DrawableRes.img_home_no_following);
            emptyText.setText(getContext().getText(AppResources8.StringRes2.tip_no_following_another));
            toHotButton.setVisibility(View.INVISIBLE);
        }
        super.showState(state, isLoadMore);
    }

    @Override
    protected void onHotPageShown() {
        // The instanceof check leaves the tab unchanged when the parent is missing or of another
        // type.
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof FollowingHomeFragment) {
            ((FollowingHomeFragment) fragment).selectFollowingTab();
        }
    }

    protected boolean hideLocation() {
        return reachedEnd;
    }

    @Override
    public int getTopicType() {
        return tagType;
    }

    protected FollowingHomeFragment getHomeFragment() {
        // Returns null when there is no parent; the cast throws ClassCastException if the parent
        // is not a FollowingHomeFragment.
        return ((FollowingHomeFragment)getParentFragment());
    }
}
