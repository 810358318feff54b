/*
 * A Runnable that calls pauseIfPlaying on its PlayerPauseGuard; reportClip posts it to the UI
 * thread before showing the report dialog.
 */
package com.bilibili.bplus.clipvideo.ui.clipdetail;

final class PauseRunnable implements Runnable {

    private final ClipDetailPresenter.PlayerPauseGuard owner;

    private PauseRunnable(ClipDetailPresenter.PlayerPauseGuard owner) {
        this.owner = owner;
    }

    static Runnable create(ClipDetailPresenter.PlayerPauseGuard owner) {
        return new PauseRunnable(owner);
    }

    @Override
    public void run() {
        owner.pauseIfPlaying();
    }
}
