/*
 * Rx Action0 that shows the view's loading dialog; playAll passes it to doOnSubscribe so the
 * dialog appears as the request starts.
 */
package com.bilibili.music.app.ui.home;

import rx.functions.Action0;

final class ShowLoadingDialogAction implements Action0 {
    private final MusicHomeContract.HomeView view;

    private ShowLoadingDialogAction(MusicHomeContract.HomeView view) {
        this.view = view;
    }

    static Action0 create(MusicHomeContract.HomeView view) {
        return new ShowLoadingDialogAction(view);
    }

    @Override
    public void call() {
        view.showLoadingDialog();
    }
}
