/*
 * Tab fragment whose adapter is built in initPresenter and whose presenter is created in
 * onViewCreated. A refresh asks the presenter for its feed source and, for tag type 520, also for
 * feed ids. Presenter results insert or update a drama card of type -10091. Duration tracing is
 * started and stopped both by resume and pause, when the tab is visible to the user, and by page
 * show and hide.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.FollowingDramaResponse;
import com.bilibili.bplus.followingcard.helper.PageTraceHelper;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;

import java.util.List;

/**
 * Video tab. It uses TopicTabAdapter and VideoPresenter, and its duration trace is keyed "video".
 */
public class FollowingHotFragment extends FollowingHomeTabFragment<TopicTabAdapter, VideoPresenter> implements FollowingDramaContract.View2, TrackablePage {

    public synchronized static FollowingHotFragment newInstance(int jumpFrom, long gid, int from_type) {
        Bundle args = createArguments(jumpFrom, gid, from_type);
        FollowingHotFragment feedFragment = new FollowingHotFragment();
        feedFragment.setArguments(args);
        return feedFragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateHelper = PageTraceHelper.newBuilder("dt_duration")
                .setPageTab("video")
                .build();
        final Bundle arg = getArguments();
        arg.getInt("refreshTime", 30);
        // presenter is set only here; the casts to VideoPresenter elsewhere depend on it.
        presenter = new VideoPresenter(view.getContext(), this, tagType);
    }

    @Override
    protected void initPresenter() {
        adapter = new TopicTabAdapter(this, null);
        // The topic card is refreshed once, right after the adapter is created.
        adapter.refreshTopicCard();
    }

    @Override
    public void onRefresh() {
        ((VideoPresenter) presenter).getFeedSource();
        super.onRefresh();
        // Feed ids are requested only for tag type 520.
        if (tagType == 520)
            ((VideoPresenter) presenter).getFeedIds();
    }

    @Override
    public boolean handleLoadResultAt(List<FollowingCard> list, LongSparseArray2<List<FollowingCard>> recentUpdate, boolean appendData, int total, boolean checkAvailable) {
        return super.handleLoadResultAt(list, recentUpdate, appendData, total, checkAvailable);
    }

    @Override
    public void clearLoadState() {
        // Cache loading is handed to the helper together with the scroll to the top.
        RecyclerScrollHelper.scrollToTopAndRun(recyclerView, () ->  ((VideoPresenter) presenter).loadCache(), "renderSearch_video");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle callbacks start or stop the trace only while the tab is visible to the user;
        // reportPageShow and reportPageHide do so whenever the helper exists.
        if (stateHelper != null && getUserVisibleHint()) {
            stateHelper.show();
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
    public void showDrama(FollowingDramaResponse.FollowingDramaResult cardInfo) {
        if (adapter != null) {
            // A card is built only for a non-empty follow list; otherwise only the header is
            // refreshed. Top status is read before updateCard so the view can follow the card, and
            // requestLayout comes after the scroll.
            if (cardInfo != null && cardInfo.follow_list != null
                    && !cardInfo.follow_list.isEmpty()) {
                FollowingCard<FollowingDramaResponse.FollowingDramaResult> card = new FollowingCard<>(-10091);
                card.cardInfo = cardInfo;
                boolean isTop = isAtTop();
                adapter.updateCard(card);
                if (isTop) {
                    RecyclerScrollHelper.scrollToIndex(recyclerView,adapter.findPositionByCardType(-10091));
                    recyclerView.requestLayout();
                }

            } else {
                adapter.refreshHeader();
            }
        }
    }

    @Override
    protected boolean isAtTop() {
        return RecyclerScrollHelper.hasTopCardAtTop(adapter,recyclerView);
    }

    @Override
    public void showEmptyView() {
        if (adapter != null && adapter.getItemCount() > 0) {
            addEndCard();
        }
    }

    @Override
    protected void removeItem(int position) {
        // When the only card left has type -10100, it is removed and state 3 shown; in every other
        // case the list is left as it is.
        if (adapter.getCardCount() == 1 && adapter.getCardTypeAt(0) == -10100) {
            adapter.removeAt(0);
            showOnlyState(3);
        }
    }

    private void addEndCard() {
        adapter.addEndCard();
    }

    @Override
    public String getPageName() {
        return DynamicTraceReporter.buildDynamicKey("video-dt", "0.0.pv");
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}
