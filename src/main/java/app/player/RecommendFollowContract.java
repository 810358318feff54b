/*
 * Contracts for following recommended users. The view hears each success with the user id and the
 * list adapter to update, can be asked to retry, and reports whether it is attached.
 */
package app.player;

import com.bilibili.bplus.followingcard.card.recommendCard.RecommendUsersCardBinder;

public interface RecommendFollowContract {
    interface RecommendFollowView extends ResultListener {
        void onFollowSuccess(long followUserId, RecommendUsersCardBinder.RecommendUserAdapter adapter);

        void onUnfollowSuccess(long followUserId, RecommendUsersCardBinder.RecommendUserAdapter adapter);

        boolean isViewAttached();

        void retry();
    }

    interface RecommendFollowPresenter extends LifecycleCallback {
    }
}
