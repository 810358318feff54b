/*
 * Presents an inline player on top of AbstractEndController. It keeps the last bound PlayerParams,
 * packs them into the intent used to open an activity, and moves the player controller into
 * standby on detach and out of it on restore. Muting works through the player volume: both
 * channels go to 0 when muted and back to 1.0 when unmuted or hidden.
 */
package com.bilibili.norraria.listplayer.video.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import app.player.PlayerParamsStore;

import tv.danmaku.biliplayer.basic.adapter.PlayerDelegateHolder;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

public class InlinePlayerPresenter extends AbstractEndController {

    @Nullable
    private PlayerParams playerParams;

    /**
     * Uses a PegasusPlayerFactory built from the activity as the player delegate.
     */
    public InlinePlayerPresenter(boolean isDetail, Activity activity) {
        this(activity, isDetail, new PegasusPlayerFactory(activity));
    }

    public InlinePlayerPresenter(Activity activity, boolean isDetail, PlayerDelegateHolder.Delegate delegate) {
        super(activity, isDetail, delegate);
    }

    /**
     * Params are stored before the hook runs, so an override of onParamsChanged sees the same
     * params that getActivityIntent will save.
     */
    @Override
    public void bindParams(@Nullable PlayerParams playerParams) {
        this.playerParams = playerParams;
        onParamsChanged(playerParams);
    }

    /**
     * Hears the params that the player is bound to.
     */
    public void onParamsChanged(@Nullable PlayerParams params) {
    }

    /**
     * The intent carries only the extras written by PlayerParamsStore for the stored params, with
     * no component or action set here.
     */
    @Override
    protected Intent getActivityIntent() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        PlayerParamsStore.saveParams(getContext(), bundle, playerParams);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Rewrites the jump-from value first and then takes the player out of the standby that
     * onDetach put it in.
     */
    @Override
    public void restoreFromExistingContext() {
        if (playerController != null) {
            isBackgroundMusicRunning();
            playerController.setInStandby(false);
        }
    }

    /*
     * Maps the jump-from source of the current params to its inline variant.
     */
    private void isBackgroundMusicRunning() {
        if (getPlayerParams() != null) {
            ParamsBundle bundle = ParamsBundle.fromParams(getPlayerParams());
            // Falls back to 6 when the key is absent. Values outside the table, including 6, are
            // left unchanged. For example, 76 becomes 761 and 116 becomes 111.
            int jumpFrom = bundle.getValue("bundle_key_player_params_jump_from", 6);
            if (jumpFrom == 76) {
                bundle.putSerializable("bundle_key_player_params_jump_from", 761);
            } else if (jumpFrom == 86) {
                bundle.putSerializable("bundle_key_player_params_jump_from", 861);
            } else if (jumpFrom == 96) {
                bundle.putSerializable("bundle_key_player_params_jump_from", 961);
            } else if (jumpFrom == 116) {
                bundle.putSerializable("bundle_key_player_params_jump_from", 111);
            } else if (jumpFrom == 416) {
                bundle.putSerializable("bundle_key_player_params_jump_from", 4161);
            }
        }
    }

    /**
     * Paired with restoreFromExistingContext, which clears this standby flag.
     */
    @Override
    public void onDetach() {
        if (playerController != null) {
            playerController.setInStandby(true);
        }
    }

    /**
     * Hiding restores full volume, so a muted inline player is heard again once hidden.
     */
    @Override
    public void onHide() {
        if (playerController != null) {
            playerController.setVolume(1.0f, 1.0f);
        }
    }

    @Override
    public void setMuted(boolean isMuted) {
        if (playerController != null) {
            if (isMuted) {
                playerController.setVolume(0.0f, 0.0f);
            } else {
                playerController.setVolume(1.0f, 1.0f);
            }
        }
    }


}
