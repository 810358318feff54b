/*
 * Adapter in the list live player chain that reacts to load failures and user interaction. On
 * attach it subscribes to four events: a load failure shows a lazily created error overlay, whose
 * retry hides it and resubmits the task, while list dragging, mute changes and volume changes
 * bring the controller back into view through onSeekStart. After the view is created it gives the
 * inline mute controller a host that reads context values and sends event 521 on controller
 * clicks. When the player is prepared it hides any error overlay and sets the global sound flag
 * again.
 */
package com.bilibili.norraria.listplayer.live.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.BasePlayerAdapter2;
import app.player.MediaController;
import app.player.SoundStateManager;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LiveListEventHandler extends BasePlayerAdapter2 implements ErrorViewController.ErrorActionListener {

    @Nullable
    private ErrorViewController errorController;

    private InlineMuteController.ControllerHost paramsHost = new InlineMuteController.ControllerHost() {
        @Override
        @Nullable
        public final <T> T getParam(String key, T defaultValue) {
            return LiveListEventHandler.this.getContextValue(key, defaultValue);
        }

        @Override
        public void onControllerClick() {
            LiveListEventHandler.this.sendEvent(521);
        }
    };

    @Override
    public void onViewCreated(View videoView, Bundle savedInstanceState) {
        super.onViewCreated(videoView, savedInstanceState);

        // Only an inline mute controller gets the host; any other controller type is left alone.
        if (getVideoInfo() != null &&
                (getVideoInfo() instanceof InlineMuteController)) {
            ((InlineMuteController) getVideoInfo()).setHost(paramsHost);
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();
        forwardEvent(this,
                "BasePlayerEventMediaPlayerLoadFailed",
                "player_list_dragging",
                "mute_state_changed",
                "volume_value_changed");
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        super.onPrepared(mp);
        if (errorController != null) {
            errorController.hide();
        }
        // Writes the current sound-enabled value back into the sound manager once playback is
        // prepared.
        SoundStateManager.setSoundEnabled(SoundStateManager.isSoundEnabled());
    }

    @Override
    public void onEvent(String type, Object... args) {
        super.onEvent(type, args);
        if ("BasePlayerEventMediaPlayerLoadFailed".equals(type)) {
            showError();
        } else if ("player_list_dragging".equals(type)) {
            onSeekStart();
        } else if ("mute_state_changed".equals(type)) {
            // Expects a Boolean as the first argument; a missing or null value throws here.
            boolean muted = (boolean) args[0];
            final MediaController controller = getVideoInfo();
            if (controller instanceof InlineMuteController) {
                ((InlineMuteController) controller).setMuted(muted);
                // The controller is shown again only when it is the inline mute controller.
                onSeekStart();
            }
        } else if ("volume_value_changed".equals(type)) {
            onSeekStart();
        }
    }

    @Override
    public void onRetryClick() {
        if (errorController != null) {
            errorController.hide();
        }
        submitTask(getContext(), null);
    }

    @Override
    public void onBackClick() {
        // Back from the error overlay is handled as a surface change.
        onSurfaceChanged();
    }

    private void showError() {
        // Created once per handler and reused; the cover URL comes from the player params extras,
        // or null without params.
        if (errorController == null) {
            String coverUrl = getPlayerParams() != null
                    ? getPlayerParams().extras.getString("bundle_key_player_params_live_cover_url") : null;
            errorController = new ErrorViewController(coverUrl);
            errorController.setActionListener(this);
        }
        errorController.show(getContext(), getContainerView());
        // Applied after show because show is what inflates the overlay layout.
        errorController.setScreenMode(getScreenMode());
    }

    @Override
    protected void onSeekStart() {
        super.onSeekStart();
        if (getVideoInfo() != null) {
            getVideoInfo().show();
        }
    }
}
