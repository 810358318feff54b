/*
 * Wraps a home presenter as a Runnable whose run calls refresh, so a refresh can be passed
 * wherever a Runnable is expected.
 */
package com.bilibili.music.app.ui.home;

final class PresenterRunnable implements Runnable {
    private final MusicHomeContract.Presenter presenter;

    private PresenterRunnable(MusicHomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    static Runnable wrap(MusicHomeContract.Presenter presenter) {
        return new PresenterRunnable(presenter);
    }

    @Override
    public void run() {
        presenter.refresh();
    }
}
