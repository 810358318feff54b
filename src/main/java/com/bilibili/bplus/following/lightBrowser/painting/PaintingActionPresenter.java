/*
 * A presenter that builds on the painting presenter and ties collect and follow changes to a
 * drag-capable view. Each change shows or hides the browser and turns painting drag on or off with
 * the same flag. A page refresh turns off interaction on the view and then fetches the card detail
 * again.
 */
package com.bilibili.bplus.following.lightBrowser.painting;

import com.bilibili.bplus.following.lightBrowser.ui.BrowserContracts;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.PaintingCard;

class PaintingActionPresenter extends PaintingPresenter implements PaintingDragContract.PaintingDragListener {
    private PaintingDragContract.PaintingDragView dragView;

    PaintingActionPresenter(BrowserContracts.BrowserViewContract view, FollowingCard card, PaintingCard paintingCard) {
        super(view, card, paintingCard);
        // The same view object is cast a second time, so the view passed in must implement both
        // the browser contract and the drag view, or construction throws a ClassCastException.
        this.dragView = (PaintingDragContract.PaintingDragView) view;
    }

    public void onCollectChanged(boolean collect) {
        toggleLoading(collect);
        dragView.setPaintingDragEnabled(collect);
    }

    public void onFollowChanged(boolean follow) {
        toggleLoading(follow);
        dragView.setPaintingDragEnabled(follow);
    }

    private void toggleLoading(boolean loading) {
        if (loading) {
            dragView.onBrowserShown();
        } else {
            dragView.onBrowserHidden();
        }
    }

    @Override
    public void onPageRefresh() {
        dragView.setInteractionEnabled(false);
        // Interaction is turned off before the fetch starts, so the user cannot act on the page
        // while the detail reloads.
        fetchCardDetail();
    }
}
