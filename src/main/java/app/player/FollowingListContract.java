package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.List;

public class FollowingListContract {
    public interface FollowingListView  extends FollowingView {
        /**
         * Takes the folded groups with the cards, where TopicFollowingContract takes a hasMore
         * flag.
         */
        void showCards(boolean isFirstPage, List<FollowingCard> cardTypes, LongSparseArray2<List<FollowingCard>> provider);

        /**
         * The feed has no more pages.
         */
        void showEndState();
    }

    public interface FollowingListPresenter extends LifecycleCallback {

    }
}
