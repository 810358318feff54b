/*
 * Adapts an UpDetail presenter to Runnable: each run() calls loadUpInfo() on it, and the private
 * constructor leaves create as the only way to build one.
 */
package com.bilibili.music.app.ui.updetail;

final class UpDetailRunnable implements Runnable {
    private final UpDetailContract.Presenter presenter;

    private UpDetailRunnable(UpDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    static Runnable create(UpDetailContract.Presenter presenter) {
        return new UpDetailRunnable(presenter);
    }

    @Override
    public void run() {
        presenter.loadUpInfo();
    }
}
