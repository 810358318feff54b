/*
 * A Runnable that calls pauseIfPlaying on its PlayerPauseGuard; deleteClip posts it to the UI
 * thread before showing its confirmation.
 */
package com.bilibili.bplus.clipvideo.ui.clipdetail;

final class DelayedPauseRunnable implements Runnable {

    private final ClipDetailPresenter.PlayerPauseGuard owner;

    private DelayedPauseRunnable(ClipDetailPresenter.PlayerPauseGuard owner) {
        this.owner = owner;
    }

    static Runnable create(ClipDetailPresenter.PlayerPauseGuard owner) {
        return new DelayedPauseRunnable(owner);
    }

    @Override
    public void run() {
        owner.pauseIfPlaying();
    }
}
