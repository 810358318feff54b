/*
 * Adapts a UPSpace presenter to Runnable: each run() calls refresh(), which does nothing while a
 * load is in progress.
 */
package com.bilibili.music.app.ui.upspace;

final class UPSpaceRunnable implements Runnable {
    private final UPSpaceContract.Presenter presenter;

    private UPSpaceRunnable(UPSpaceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    static Runnable create(UPSpaceContract.Presenter presenter) {
        return new UPSpaceRunnable(presenter);
    }

    @Override
    public void run() {
        presenter.refresh();
    }
}
