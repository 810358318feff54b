package com.bilibili.bplus.following.lightBrowser.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import app.player.ResultListener;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.net.entity.FollowingLikeState;

/**
 * The light browser's page (BaseLightBrowserFragment) and its presenter (BaseLightBrowserPresenter).
 */
public class BrowserContracts {

    /** The page: its controls, the like and comment areas, and the outcome of the presenter's requests. */
    public interface BrowserViewContract extends ResultListener {
        Context getContext();

        FragmentActivity getActivity();

        /** The controls shown with no timer. */
        void onBrowserShown();

        void onBrowserHidden();

        /** The controls shown, hidden again 5 s later. */
        void dismissBrowser();

        void setInteractionEnabled(boolean enabled);

        void showCard(FollowingCard card);

        /** Opens the comment area of the card's item. */
        void scrollToPosition(int oid, int type, boolean keyBoardShow);

        void updateLikeState(FollowingCard card, FollowingLikeState state);

        /** True once the page can no longer be used: answers that come later are dropped. */
        boolean hasMoreData();
    }

    /** The presenter: the page's life and the user's actions on its card. */
    public interface BrowserPageContract {
        void onStart();

        void onStop();

        void onRelease();

        /** Loads the card's detail again. */
        void onPageRefresh();

        void onPageLoaded();

        /** Opens the repost editor for the loaded card. */
        void attachFragment(Fragment fragment);

        void onPageScrolled(int oid, int commentType, boolean keyboardShow);

        /** Likes the loaded card, or takes the like back. */
        void showEmptyState();

        void onPageLikeChanged(int isLiked, long likeCount);
    }
}
