/*
 * Shows a paged list of following cards for the promotion tab on top of FollowingListFragment.
 * onViewCreated calls initData, which builds a page-duration tracer and a DealFollowingPresenter
 * with this fragment as its view, then starts the first load. Results come back through showCards,
 * showEmptyView and showError. The tracer is shown and hidden both on resume and pause and on page
 * show and hide. onSortClick passes a chosen order to the presenter and refreshes.
 */
package com.bilibili.bplus.following.deal.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.BottomSheetHelper;
import app.player.DealFollowingContract;
import app.player.DealFollowingPresenter;
import app.player.DealTitleListener;
import app.player.FollowingListFragment;
import app.player.FollowingCardAdapter3;
import app.player.Pair2;
import common.R;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.followingcard.helper.PageTraceHelper;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceFragment extends FollowingListFragment<FollowingCardAdapter3, DealFollowingPresenter> implements DealFollowingContract.View2, DealTitleListener, ScrollToTop {

    @Override
    protected CardActionListener createCardListener() {
        // Card actions use the config registered for the promotion tab, the same tab name given to
        // the tracer in initData.
        return PageTabRegistry.getPageTabConfig("promotion");
    }

    public static UserSpaceFragment newInstance() {
        final Bundle bundle = new Bundle();
        final UserSpaceFragment fragment = new UserSpaceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_following_user_space;
    }

    @Override
    public int getContainerId() {
        return R.id.fl_container;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    protected void initData() {
        // The tracer must exist before onResume or reportPageShow can show it; both skip it while
        // it is null.
        stateHelper = PageTraceHelper.newBuilder("dt_duration")
                .setPageTab("promotion")
                .build();

        presenter = new DealFollowingPresenter(this);
        // Runs after the presenter is assigned, since loadFirstPage does nothing while presenter
        // is null.
        onRefresh();
    }

    @Override
    protected void loadMore() {
        if (presenter != null) {
            presenter.loadData(getContext(), false);
        }
    }

    @Override
    public void onResume() {
        // Showing and hiding here and in reportPageShow and reportPageHide keeps the tracer in
        // step with both the lifecycle and tab visibility.
        super.onResume();
        if (stateHelper != null) {
            stateHelper.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (stateHelper != null) {
            stateHelper.hide();
        }
    }

    @Override
    protected void reportPageShow() {
        super.reportPageShow();
        if (stateHelper != null) {
            stateHelper.show();
        }
    }

    @Override
    protected void reportPageHide() {
        super.reportPageHide();
        if (stateHelper != null) {
            stateHelper.hide();
        }
    }

    @Override
    protected void initPresenter() {
        adapter = new FollowingCardAdapter3(this, null);
    }

    @Override
    public int getTopicType() {
        return 18;
    }

    @Override
    public void showCards(boolean isRefresh, List<FollowingCard> cards) {
        if (cards != null && !cards.isEmpty()) {
            showOnlyState(1);
            if (adapter != null) {
                if (isRefresh) {
                    runThenRefresh(() -> adapter.setData(cards));
                } else {
                    adapter.appendItems(cards);
                }
            }
            scheduleExposureCheck();
        }
    }

    @Override
    public void showEmptyView() {
        // Appends an end-of-list card built with -10101 and the end text only when cards are
        // already shown; with no cards, nothing is added.
        if (adapter != null && adapter.getCardCount() > 0 && getContext() != null) {
            final FollowingCard card = new FollowingCard<>(-10101, getContext().getString(R.string.following_user_space_end));
            adapter.appendItems(java.util.Collections.<FollowingCard>singletonList(card));
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadFirstPage();
    }

    protected void loadFirstPage() {
        if (presenter != null) {
            presenter.loadData(getContext(), true);
        }
    }

    @Override
    public void onSortClick() {
        // Positions 0, 1 and 2 map to composite, time and price, and any other position falls back
        // to composite; with no context the list is empty. The order is set before onRefreshAction
        // so the refreshed load uses it.
        final List<Pair2<Integer, String>> data = new ArrayList<>();
        if (getContext() != null) {
            data.add(Pair2.of(-1, getContext().getString(R.string.order_by_composite)));
            data.add(Pair2.of(-1, getContext().getString(R.string.order_by_time)));
            data.add(Pair2.of(-1, getContext().getString(R.string.order_by_price)));
        }

        BottomSheetHelper.showOptionsSheet(getActivity(), data, (dialog, pos) -> {
            String orderType;
            switch (pos) {
                case 0:
                default:
                    orderType = "composite";
                    break;
                case 1:
                    orderType = "time";
                    break;
                case 2:
                    orderType = "price";
                    break;
            }

            if (presenter != null) {
                presenter.setOrderType(orderType);
            }

            onRefreshAction();
            dialog.dismiss();
        });

    }

    @Override
    public void showError() {
        // Clears the loaded cards before switching the page to its error state, so no old cards
        // stay in the list.
        if (adapter != null) {
            adapter.resetData();
        }
        showState(3, false);
    }

    @Override
    public void scrollToTop() {
        // Scrolls only while the list is visible; scrollToPosition jumps to the first item without
        // animation.
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.scrollToPosition(0);
        }
    }
}
