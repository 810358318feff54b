/*
 * Rx Action0 that calls showRefreshing; loadHomePage passes it to doOnSubscribe so the spinner
 * starts with each home-page request.
 */
package com.bilibili.music.app.ui.home;

import rx.functions.Action0;

final class ShowRefreshingAction implements Action0 {

    private final MusicHomeContract.HomeView view;

    private ShowRefreshingAction(MusicHomeContract.HomeView view) {
        this.view = view;
    }

    static Action0 create(MusicHomeContract.HomeView view) {
        return new ShowRefreshingAction(view);
    }

    @Override
    public void call() {
        view.showRefreshing();
    }
}
