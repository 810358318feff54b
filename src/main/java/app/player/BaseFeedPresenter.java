package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.VoteExtend;
import com.bilibili.bplus.followingcard.net.ErrorToastHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.FollowingLikeState;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The presenter that the card feeds extend: it holds the feed's view and answers the card actions
 * that the list fragments hand on (follow, unfollow, like, vote), telling the view the outcome.
 */
public class BaseFeedPresenter<V extends FollowingView> implements FollowingCardActionListener {
    @Nullable
    protected V view;
    /**
     * The same view, under the name that the Kotlin presenters read.
     */
    protected V mView;
    /**
     * Set by HotTopicPresenter for its topic cards; nothing here reads it yet.
     */
    protected boolean originTextRef;

    public BaseFeedPresenter(@Nullable V view) {
        this.view = view;
        this.mView = view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void markRead(long cardId, long readNum) {
    }

    @Override
    public void onRepostClick(long cardId, long repostCount, boolean follow, FollowingCard card) {
    }

    @Override
    public void onCardShare(Context ctx, FollowingCard card) {
    }

    @Override
    public void onCardOpen(Context ctx, FollowingCard card) {
    }

    /**
     * The like button: likes the card, or takes the like back when it is liked.
     */
    @Override
    public void onAvatarClick(View likeView, long uid, FollowingCard card) {
        if (card == null || view == null) return;
        FollowingNetApi.likeDynamic(BiliAccount.getInstance(likeView.getContext()).getMid(), card.getDynamicId(),
                card.getOriginalType(), card.getBusinessId(), card.getSpecialType(), card.isLiked() + 1,
                new ApiCallback<FollowingLikeState>() {
                    @Override
                    public void onSuccess(@Nullable FollowingLikeState result) {
                        card.isLiking = false;
                        view.onLikeChanged(likeView, card, result);
                    }

                    @Override
                    public void onError(Throwable t) {
                        card.isLiking = false;
                        ErrorToastHelper.showError(view, t);
                    }

                    @Override
                    public boolean isCanceled() {
                        return isDetached();
                    }
                });
    }

    /**
     * Sends the options picked on the card's vote and shows the vote as voted.
     */
    @Override
    public void onVoteClick(long uid, FollowingCard card, @NonNull VoteExtend vote, @NonNull String checkedOptions, @NonNull String originVoteList) {
        List<Integer> picked = new ArrayList<>(vote.getMySelectedVotes());
        Observable.fromCallable(() -> FollowingNetApi.doVote2(vote.getVoteId(), picked, vote.isAnonyous() ? 1 : 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    vote.setVoteing(false);
                    vote.setMyVotes(picked);
                    vote.setJoinNum(vote.getJoinNum() + 1);
                    if (!isDetached()) view.onVoteChanged(card, vote);
                }, error -> {
                    vote.setVoteing(false);
                    if (!isDetached()) ErrorToastHelper.showError(view, error);
                });
    }

    /**
     * Follows followUid; a follow past the account's limit asks the view for the limit dialog.
     */
    @Override
    public void onCardFollow(long uid, long followUid, boolean needToast, FollowingCard card) {
        FollowingNetApi.followUserOnTab(uid, followUid, new FollowCallback() {
            @Override
            public void onSuccess(@Nullable List<Void> data) {
                view.onFavoriteChanged(followUid, needToast, card);
            }

            @Override
            public void onError(Throwable t) {
                if (t instanceof BiliApiException && (((BiliApiException) t).mCode == -611 || ((BiliApiException) t).mCode == 22009)
                        && view instanceof FollowingListFragment) {
                    ((FollowingListFragment) view).showAttentionLimitDialog();
                } else {
                    ErrorToastHelper.handleFollowError(view, t);
                }
            }
        });
    }

    @Override
    public void onCardUnfollow(long uid, long followUid, boolean needToast, FollowingCard card) {
        FollowingNetApi.unfollowUserOnTab(uid, followUid, new FollowCallback() {
            @Override
            public void onSuccess(@Nullable List<Void> data) {
                view.onFollowChanged(followUid, needToast, card);
            }

            @Override
            public void onError(Throwable t) {
                ErrorToastHelper.handleFollowError(view, t);
            }
        });
    }

    protected boolean isDetached() {
        return view == null || view.isViewAttached();
    }

    @Nullable
    protected FollowingCard findCard(@Nullable List<FollowingCard> cards, long dynamicId) {
        if (cards == null) return null;
        for (FollowingCard card : cards) {
            if (card != null && card.getDynamicId() == dynamicId) return card;
        }
        return null;
    }

    protected List<String> toAvatarList(LongSparseArray2<String> avatars) {
        List<String> list = new ArrayList<>(avatars.size());
        for (int i = 0; i < avatars.size(); i++) {
            list.add(avatars.valueAt(i));
        }
        return list;
    }

    private abstract class FollowCallback extends ApiCallback<List<Void>> {
        @Override
        public boolean isCanceled() {
            return isDetached();
        }
    }
}
