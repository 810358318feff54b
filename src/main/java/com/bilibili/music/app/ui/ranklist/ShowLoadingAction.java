/*
 * Action that shows the view's loading state; the presenter passes it to doOnSubscribe so loading
 * appears when a subscription starts.
 */
package com.bilibili.music.app.ui.ranklist;

import rx.functions.Action0;

final class ShowLoadingAction implements Action0 {
    private final RankListContract.RankListView view;

    private ShowLoadingAction(RankListContract.RankListView view) {
        this.view = view;
    }

    static Action0 create(RankListContract.RankListView view) {
        return new ShowLoadingAction(view);
    }

    @Override
    public void call() {
        view.showLoading();
    }
}
