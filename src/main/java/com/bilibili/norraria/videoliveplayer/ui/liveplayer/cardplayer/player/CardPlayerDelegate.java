/*
 * Activity-level delegate for a card-sized live player. It returns a CardPlayerViewHolder as the
 * fragment presenter and a PlayerCodecSelector as the codec resolver. It builds its view provider
 * from a layout chosen by the stored player params, and packs those same params into the Intent it
 * hands out. Call setPlayerParams before createAdapter or getActivityIntent runs, because both
 * read whatever params were last set, which may still be null.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import app.player.PlayerActivityDelegate;
import app.player.PlayerCodecSelector;
import app.player.PlayerFragmentDelegate;
import app.player.PlayerParamsBundle;
import app.player.ResourceIds6;

import com.bilibili.norraria.blps.playerwrapper.adapter.LayoutViewProvider;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost;
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.playerwrapper.context.CodecConfigResolver;
import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

public class CardPlayerDelegate extends PlayerActivityDelegate {

    /**
     * Shared by createAdapter and getActivityIntent; it stays null until setPlayerParams is
     * called.
     */
    @Nullable
    private PlayerParams playerParams;

    @Override
    public PlayerFragmentDelegate buildPresenter(View fragment, PlayerHost.PlayerHostInfo hostInfo) {
        return createViewHolder(fragment, hostInfo);
    }

    public CardPlayerDelegate(boolean isPipMode, PlayerHost.PlayerHostInfo hostInfo) {
        super(isPipMode, hostInfo);
    }

    @Override
    protected ViewProvider createAdapter() {
        // Falls back to 0 when the key is absent. Only the value 1 picks the transparent layout; 0
        // or any other number gets the standard card layout.
        int playFrom = (Integer) ParamsAccessor.create(playerParams).getParam("bundle_key_player_params_live_list_from", 0);
        if (playFrom == 1) {
            return new LayoutViewProvider(getActivity(), ResourceIds6.layout.bili_app_layout_card_live_view_transparent);
        }
        return new LayoutViewProvider(getActivity(), ResourceIds6.layout.bili_app_layout_card_live_view);
    }

    public CardPlayerViewHolder createViewHolder(View fragment, PlayerHost.PlayerHostInfo hostInfo) {
        return new CardPlayerViewHolder(fragment, hostInfo);
    }

    @Override
    protected CodecConfigResolver createPlayerCallback() {
        return new PlayerCodecSelector();
    }

    @Override
    public boolean isPlaying() {
        // Reports false instead of failing when no player service exists yet.
        return playerService != null && playerService.isPlaying();
    }

    public void setPlayerParams(@Nullable PlayerParams playerParams) {
        this.playerParams = playerParams;
    }

    @Override
    protected Intent getActivityIntent() {
        // The Intent has no action or component, so it only carries the params bundle as extras.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        PlayerParamsBundle.putParams(getContext(), bundle, playerParams);
        intent.putExtras(bundle);
        return intent;
    }

    public void setMuted(boolean muted) {
        // Does nothing when the service is absent, and the requested mute state is not remembered
        // for later. Muting sets both channels to 0; unmuting restores both to full volume 1.0.
        if (playerService != null) {
            if (muted) {
                playerService.setVolume(0.0f, 0.0f);
            } else {
                playerService.setVolume(1.0f, 1.0f);
            }
        }
    }
}
