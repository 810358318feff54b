package com.bilibili.bplus.following.brilliant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.lib.ui.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

import app.player.BaseFeedPresenter;
import app.player.BplusR;
import app.player.FollowingFeedAdapter;
import app.player.FollowingListFragment;

/**
 * The great dynamics that the following feed's sticky bar offers (FeedFragment): the cards it
 * holds, under their header and above the feed's footer.
 */
public class BrilliantFollowingActivity extends BaseToolbarActivity {
    /** The cards of the last createIntent; the page is opened in this process only. */
    private static List<FollowingCard> pendingCards = new ArrayList<>();

    public static Intent createIntent(Context context, List<FollowingCard> cards) {
        pendingCards = cards != null ? new ArrayList<>(cards) : new ArrayList<>();
        return new Intent(context, BrilliantFollowingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BplusR.layout.bili_app_activity_with_toolbar);
        ensureToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            BrilliantFragment fragment = new BrilliantFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(BplusR.id.content_layout, fragment)
                    .commit();
        }
    }

    /**
     * The cards as a list with the header card (-11017) first and the footer card (-11009) last.
     */
    public static class BrilliantFragment extends FollowingListFragment<FollowingFeedAdapter, BaseFeedPresenter<BrilliantFragment>> {
        List<FollowingCard> cards = pendingCards;

        @Override
        protected void initPresenter() {
            adapter = new FollowingFeedAdapter(this, null);
            presenter = new BaseFeedPresenter<>(this);
        }

        @Override
        public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            List<FollowingCard> list = new ArrayList<>();
            list.add(new FollowingCard(-11017));
            list.addAll(cards);
            list.add(new FollowingCard(-11009));
            adapter.setData(list);
            showOnlyState(1);
        }

        @Override
        protected CardActionListener createCardListener() {
            return PageTabRegistry.getPageTabConfig("0");
        }

        @Override
        public int getTopicType() {
            return 0;
        }

        @Override
        public int getContainerId() {
            return BplusR.id.fl_container;
        }

        @Override
        protected int getLayoutRes() {
            return BplusR.layout.fragment_following_user_space;
        }

        @Override
        protected void loadMore() {
        }
    }
}
