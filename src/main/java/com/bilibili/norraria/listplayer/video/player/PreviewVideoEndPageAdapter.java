/*
 * Connects PreviewNotifyController to the player. Each time that controller becomes the media
 * controller, it gets a callback that, on tap, feeds extra event 102 with the current playback
 * position.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.OverlayController;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

public class PreviewVideoEndPageAdapter extends PlayerAdapter {

    /**
     * Created once with the adapter and reused for every PreviewNotifyController; setting it also
     * resets that controller's ticks.
     */
    private PreviewNotifyController.PreviewNotifyCallback mBasicActionCallback = new PreviewNotifyController.PreviewNotifyCallback() {

        @Override
        public void onNotifyClicked() {
            // The position is read at tap time, not when the callback was set.
            feedExtraEvent(102, getCurrentPosition());
        }

        @Override
        public void onNotifyDismissed() {

        }
    };

    public PreviewVideoEndPageAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onMediaControllerChanged(@Nullable OverlayController oldController, OverlayController newController) {
        if (getMediaController() instanceof PreviewNotifyController) {
            ((PreviewNotifyController) newController).setCallback(mBasicActionCallback);
            if (mBasicActionCallback != null) {
                mBasicActionCallback.onNotifyDismissed();
            }
        }
        super.onMediaControllerChanged(oldController, newController);
    }
}
