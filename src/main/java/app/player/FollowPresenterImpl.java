/*
 * Presenter that sends follow and unfollow requests for a recommended user and passes each outcome
 * back to the view it was built with. Each request gets a callback that, on success, hands the
 * view the followed user's id and the caller's adapter, so the view can update the matching row.
 * Failures become a server message, a fixed string resource, or a retry request. The lifecycle
 * hooks do nothing, and the view field is the only state.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.followingcard.card.recommendCard.RecommendUsersCardBinder;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

import retrofit2.HttpException;

public class FollowPresenterImpl implements RecommendFollowContract.RecommendFollowPresenter {
    /**
     * The callbacks read this field when the response arrives, not when the request is sent.
     */
    RecommendFollowContract.RecommendFollowView view;

    public FollowPresenterImpl(RecommendFollowContract.RecommendFollowView view) {
        this.view = view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public void follow(long userId, final long followUserId, final RecommendUsersCardBinder.RecommendUserAdapter adapter) {
        FollowingNetApi.followUser2(userId, followUserId, new ApiCallback<List<Void>>() {
            @Override
            public void onSuccess(@Nullable List<Void> result) {
                view.onFollowSuccess(followUserId, adapter);
            }

            @Override
            public boolean isCancel() {
                return view == null || view.isViewAttached();
            }

            @Override
            public void onError(Throwable t) {
                // API errors with code 22006 ask the view to retry, and other API errors show the
                // server's message text. HTTP-level failures show the generic follow-failed
                // string, and anything else shows the throwable's own message.
                if (t instanceof BiliApiException) {
                    BiliApiException e = (BiliApiException) t;
                    if (e.mCode == 22006) {
                        view.retry();
                    } else {
                        view.onResultMessage(e.getMessage());
                    }
                } else if (t instanceof HttpException) {
                    view.onResultCode(AppResources.StringRes.tip_follow_failed);
                } else {
                    view.onResultMessage(t.getMessage());
                }
            }
        }, 56);
    }

    public void unfollow(long userId, final long followUserId, final RecommendUsersCardBinder.RecommendUserAdapter adapter) {
        FollowingNetApi.unfollowUser2(userId, followUserId, new ApiCallback<List<Void>>() {
            @Override
            public void onSuccess(@Nullable List<Void> result) {
                view.onUnfollowSuccess(followUserId, adapter);
            }

            @Override
            public void onError(Throwable t) {
                // Unlike follow, every unfollow failure maps to one fixed string, whatever the
                // error type.
                view.onResultCode(AppResources.StringRes.tip_unfollow_failed);
            }

            @Override
            public boolean isCancel() {
                return view == null || view.isViewAttached();
            }
        }, 56);
    }

    @Override
    public void onRelease() {
    }
}
