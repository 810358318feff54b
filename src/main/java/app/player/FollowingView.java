/*
 * View contract a card screen implements. It covers results of like, vote, favorite and follow
 * actions, card clicks, empty, error, end and loading-more states, delayed posting, and whether
 * the view is attached. This is on top of the result and retry listeners.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.VoteExtend;
import com.bilibili.bplus.followingcard.net.entity.FollowingLikeState;
import com.bilibili.bplus.followingcard.net.ErrorRetryListener;

public interface FollowingView extends ResultListener, ErrorRetryListener {
    void onLikeChanged(View v, FollowingCard card, @Nullable FollowingLikeState result);

    void onVoteChanged(FollowingCard card, @NonNull VoteExtend voteInfo);

    void onFavoriteChanged(long dynamicId, boolean isFav, FollowingCard card);

    void onFollowChanged(long uid, boolean follow, FollowingCard followingCard);

    void postDelayed(Runnable runnable, long delayMillis);

    void showEmptyView();

    void showError();

    /**
     * 设置已经到头的状态
     */
    void setEndState(boolean end);

    /**
     * 设置空列表的状态
     */
    void setEmptyState(boolean empty);

    /**
     * 显示空列表
     */
    void showEmpty();

    void onCardClick(Context ctx, FollowingCard card);

    void addNoMoreCard();

    boolean isViewAttached();

    void showLoadingMore();

}
