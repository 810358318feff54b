/*
 * Activity-level player delegate for a list live item: it holds player parameters, chooses the
 * view layout from them, builds the list live layer as presenter, and puts the parameters into the
 * activity intent. Parameters must be set through setPlayerParams before createAdapter and
 * getActivityIntent run, since both read them. Muting sets the player service volume directly, and
 * both isPlaying and setMuted act only when a service exists.
 */
package com.bilibili.norraria.listplayer.live.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.PlayerActivityDelegate;
import app.player.PlayerCodecSelector;
import app.player.PlayerFragmentDelegate;
import app.player.PlayerParamsBundle;
import app.player.R;

import com.bilibili.norraria.blps.playerwrapper.adapter.LayoutViewProvider;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost;
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.playerwrapper.context.CodecConfigResolver;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

public class LiveListPlayerDelegate extends PlayerActivityDelegate {

    @Nullable
    private PlayerParams playerParams;

    @Override
    public PlayerFragmentDelegate buildPresenter(View fragmentView, PlayerHost.PlayerHostInfo hostInfo) {
        return createLiveLayer(fragmentView, hostInfo);
    }

    public LiveListPlayerDelegate(boolean isActivityFinishSupported,
                                  PlayerHost.PlayerHostInfo hostInfo) {
        super(isActivityFinishSupported, hostInfo);
    }

    @Override
    protected ViewProvider createAdapter() {
        // List-origin parameter defaulting to 0; 1 selects the transparent layout, any other value
        // the normal one.
        int from = ParamsAccessor.create(playerParams).getParam(
                "bundle_key_player_params_live_list_from", 0);
        if (from == 1) {
            return new LayoutViewProvider(getActivity(), R.layout.bili_app_layout_list_live_view_transparent);
        } else {
            return new LayoutViewProvider(getActivity(), R.layout.bili_app_layout_list_live_view);
        }
    }

    public LiveListLayer createLiveLayer(View fragmentView, PlayerHost.PlayerHostInfo hostInfo) {
        return new LiveListLayer(fragmentView, hostInfo);
    }

    @Override
    protected CodecConfigResolver createPlayerCallback() {
        return new PlayerCodecSelector();
    }

    @Override
    public boolean isPlaying() {
        // Reports false when no player service exists.
        return playerService != null && playerService.isPlaying();
    }

    public void setPlayerParams(@Nullable PlayerParams playerParams) {
        this.playerParams = playerParams;
    }

    @Override
    protected Intent getActivityIntent() {
        // The intent holds only an extras bundle with the params and names no component.
        Intent intent = new Intent();
        // 透传播放参数
        Bundle bundle = new Bundle();
        PlayerParamsBundle.putParams(getContext(), bundle, playerParams);
        intent.putExtras(bundle);
        return intent;
    }

    public void setMuted(boolean mute) {
        if (playerService != null) {
            // Mute sets both channels to 0; unmute restores full volume 1.0, not any earlier
            // level.
            if (mute) {
                playerService.setVolume(0.0f, 0.0f);
            } else {
                playerService.setVolume(1.0f, 1.0f);
            }
        }
    }
}
