/*
 * Card-player adapter that listens for four player events. A load failure triggers notifyUpdate,
 * and list dragging, mute changes and volume changes all re-show the controller through the
 * onSeekStart override. Once the view exists, a CardInlineController gets a callback that turns
 * controller clicks into event 521 and answers bundle lookups from the adapter context. When the
 * media player is prepared, the current MuteManager setting is applied again.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.BasePlayerAdapter2;
import app.player.MediaController;
import app.player.MuteManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CardPlayerEventHandler extends BasePlayerAdapter2 implements ScreenBackClickListener {
    @Nullable
    private CardInlineController.ControllerCallback listener = new CardInlineController.ControllerCallback() {
        @Override
        public void onControllerClick() {
            sendEvent(521);
        }

        @Nullable
        @Override
        public <T> T getBundleValue(String name, T defaultValue) {
            return getContextValue(name, defaultValue);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a CardInlineController receives the callback, so any other controller produces no
        // click events.
        if (getVideoInfo() != null && getVideoInfo() instanceof CardInlineController) {
            ((CardInlineController) getVideoInfo()).setCallback(listener);
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // These names must match the strings tested in onEvent; an event added in one place but
        // not the other is either never received or ignored.
        forwardEvent(this, "BasePlayerEventMediaPlayerLoadFailed",
                "player_list_dragging", "mute_state_changed",
                "volume_value_changed");
    }

    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        super.onPrepared(mediaPlayer);
        // Writes back the value it reads, so the current mute setting is set again on each newly
        // prepared player.
        MuteManager.setEnabled(MuteManager.isEnabled());
    }

    @Override
    public void onEvent(String event, Object... args) {
        super.onEvent(event, args);
        if ("BasePlayerEventMediaPlayerLoadFailed".equals(event)) {
            notifyUpdate();
        } else if ("player_list_dragging".equals(event)) {
            onSeekStart();
        } else if ("mute_state_changed".equals(event)) {
            // args[0] must be a non-null Boolean, otherwise the cast or unboxing throws.
            boolean isMuted = (Boolean) args[0];
            final MediaController controller = getVideoInfo();
            if (controller instanceof CardInlineController) {
                ((CardInlineController) controller).setMuted(isMuted);
                onSeekStart();
            }
        } else if ("volume_value_changed".equals(event)) {
            onSeekStart();
        }
    }

    @Override
    public void onBackClick() {
        // A back click only triggers onSurfaceChanged; it takes no other action.
        onSurfaceChanged();
    }

    @Override
    protected void onSeekStart() {
        super.onSeekStart();
        if (getVideoInfo() != null) {
            getVideoInfo().show();
        }
    }
}
