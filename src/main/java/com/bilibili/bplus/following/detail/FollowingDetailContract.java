/*
 * Pairs the detail screen's view and presenter interfaces: the view adds detach checks, a deletion
 * notice and like-state updates to ResultListener.
 */
package com.bilibili.bplus.following.detail;

import app.player.LifecycleCallback;
import app.player.ResultListener;

import com.bilibili.bplus.followingcard.net.entity.FollowingLikeState;

class FollowingDetailContract {

    public interface DetailView extends ResultListener {
        boolean isDetached();

        void onDeleted();

        void setLikeState(FollowingLikeState state);
    }

    interface DetailPresenter extends LifecycleCallback {
    }
}
