/*
 * Wraps a song detail presenter so that running it calls retry; create is the only way to build
 * one.
 */
package com.bilibili.music.app.ui.detail;

final class ReloadRunnable implements Runnable {

    private final SongDetailContract.Presenter presenter;

    private ReloadRunnable(SongDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    static Runnable create(SongDetailContract.Presenter presenter) {
        return new ReloadRunnable(presenter);
    }

    @Override
    public void run() {
        presenter.retry();
    }
}
