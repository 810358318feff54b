/*
 * Base presenter that loads the full card for the browser page on a background thread and caches
 * it. Like and repost actions then run from that cached copy, and results go back through the view
 * contract. onPageRefresh shows the controls, clears the retry state and starts the fetch. Until
 * the fetch succeeds, cachedCard is null: attachFragment and showEmptyState do nothing, and
 * onPageLikeChanged must not be called. Repost cards are fetched again over the network for the
 * signed-in account, while other cards are reparsed from the card given to the constructor.
 */
package com.bilibili.bplus.following.lightBrowser.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import app.AppResources8;
import app.player.FollowingRouteHelper;
import app.player.CardRouter;

import com.bilibili.bplus.following.help.PlayParamsHelper;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.FollowingLikeState;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseLightBrowserPresenter<T> implements BrowserContracts.BrowserPageContract {
    private BrowserContracts.BrowserViewContract view;
    private FollowingCard sourceCard;

    /**
     * Written only in the main-thread subscriber and read by the action methods, which also run on
     * the main thread.
     */
    private FollowingCard cachedCard;

    public BaseLightBrowserPresenter(BrowserContracts.BrowserViewContract view, FollowingCard card) {
        this.view = view;
        this.sourceCard = card;
    }

    @Override
    public void onPageRefresh() {
        view.onBrowserShown();
        view.setInteractionEnabled(false);
        fetchCardDetail();
    }

    protected void fetchCardDetail() {
        if (sourceCard == null) {
            return;
        }

        // The callable runs on the io scheduler, so the network call and bindCard block a
        // background thread. Any exception, such as a network failure, goes to the empty error
        // handler and leaves cachedCard unchanged.
        Observable.fromCallable(() -> {
            FollowingCard card = null;
            FollowingCard mCard;
            if (sourceCard.isRepostCard()) {
                long mid = BiliAccount.getInstance(view.getContext()).getMid();
                int flag = FollowingRouteHelper.getFlag(view.getContext());
                mCard = FollowingNetApi.getFollowInfo2(mid,
                        sourceCard.isRepostCard() ? sourceCard.description.originalDynamicId : sourceCard.getDynamicId(),
                        0L, 0L, flag, PlayParamsHelper.buildPlayParams(flag), null, null
                ).mCard;
            } else {
                mCard = sourceCard;
            }

            List<FollowingCard> cardList = new ArrayList<>();
            cardList.add(mCard);
            CardDeserializeHelper.parseCards(cardList, false);
            // If parseCards empties the list, get(0) throws and the error handler drops the
            // result. A null entry makes the callable return null, which showCard ignores.
            FollowingCard result = cardList.get(0);
            if (result != null) {
                bindCard(result);
                card = result;
            }
            return card;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((FollowingCard result) -> {
                    this.cachedCard = result;
                    view.showCard(result);
                }, (throwable) -> {
                    // fetch card failed, do nothing
                });
    }

    /**
     * Called on the io thread with the parsed card before it reaches the main thread.
     */
    protected abstract void bindCard(FollowingCard<T> mCard);

    @Override
    public void attachFragment(Fragment fragment) {
        if (cachedCard != null) {
            // Opens the repost editor for the cached card from the given fragment, with a request
            // code for the result.
            CardRouter.openRepostEditor(fragment, cachedCard, 10086);

        }
    }

    @Override
    public void onPageScrolled(int oid, int commentType, boolean keyboardShow) {
        view.scrollToPosition(oid, commentType, keyboardShow);
    }

    @Override
    public void showEmptyState() {
        if (cachedCard != null) {
            // Shows the controls with auto-hide, then sends the like request with isLiked() + 1 as
            // the action value (0 becomes 1, 1 becomes 2). Both callbacks clear isLiking.
            // isCanceled drops the callbacks once the view is gone or hasMoreData reports the page
            // unusable.
            view.dismissBrowser();
            FollowingNetApi.likeDynamic(BiliAccount.getInstance(view.getContext()).getMid(),
                    cachedCard.getDynamicId(),
                    cachedCard.getOriginalType(), cachedCard.getBusinessId(),
                    cachedCard.getSpecialType(),
                    cachedCard.isLiked() + 1, new ApiCallback<FollowingLikeState>() {
                        @Override
                        public void onSuccess(@Nullable FollowingLikeState result) {
                            cachedCard.isLiking = false;
                            view.updateLikeState(cachedCard, result);
                        }

                        @Override
                        public void onError(Throwable t) {
                            cachedCard.isLiking = false;
                            view.onResultCode(AppResources8.Strings.following_fake_card_like_failed);
                        }

                        @Override
                        public boolean isCanceled() {
                            return view == null || view.hasMoreData();
                        }

                    });
        }
    }

    /**
     * Empty lifecycle hooks for subclasses.
     */
    @Override
    public void onPageLoaded() {
    }

    @Override
    public void onPageLikeChanged(int isLiked, long likeCount) {
        // 回传数据
        Intent intent = new Intent();
        Bundle data = new Bundle();
        // The dynamic id, like flag and count are set as the activity result, so the page that
        // opened the browser can update its copy.
        data.putLong("dynamicId", cachedCard.getDynamicId());
        data.putInt("isLike", isLiked);
        data.putLong("likeCount", likeCount);
        intent.putExtras(data);
        view.getActivity().setResult(Activity.RESULT_OK, intent);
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
}
