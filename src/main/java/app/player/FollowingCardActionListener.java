/*
 * Callbacks a card raises for user actions: reading, reposting, voting, sharing, avatar taps,
 * follow, unfollow and opening. Each callback receives the card it came from, on top of the
 * lifecycle callbacks.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.VoteExtend;

public interface FollowingCardActionListener extends LifecycleCallback {
    void markRead(long cardId, long readNum);

    void onRepostClick(long cardId, long repostCount, boolean follow, FollowingCard card);

    /**
     * The vote and both option strings are marked non-null, so callers must not pass null for
     * them.
     */
    void onVoteClick(long cardId, FollowingCard card, @NonNull VoteExtend vote, @NonNull String checkedOptions, @NonNull String originVoteList);

    void onCardShare(Context ctx, FollowingCard card);

    void onAvatarClick(View sharedEl, long upId, FollowingCard card);

    void onCardFollow(long uid, long dynamicId, boolean follow, FollowingCard card);

    void onCardUnfollow(long uid, long followUid, boolean needToast, FollowingCard card);

    void onCardOpen(Context ctx, FollowingCard card);
}
