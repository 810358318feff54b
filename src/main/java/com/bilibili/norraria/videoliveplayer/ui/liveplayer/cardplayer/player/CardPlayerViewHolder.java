/*
 * Fragment-level delegate for the card player. It supplies a controller provider bound to the
 * controller_view container and assembles the adapter chain, whose root LiveCardRootPlayerAdapter
 * also serves as the presenter.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

import android.view.View;
import android.view.ViewGroup;

import app.player.MediaControllerProvider;
import app.player.PlaybackRetryPlayer;
import app.player.PlaybackMessageAdapter;
import app.player.PlayerFragmentDelegate;
import app.player.ResourceIds6;
import app.player.RootPlayerAdapter;

import com.bilibili.norraria.blps.playerwrapper.adapter.AdapterChainHolder;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost;
import com.bilibili.norraria.videoliveplayer.watchtime.LiveListAutoPlayerWatchTimeAdapter;

class CardPlayerViewHolder extends PlayerFragmentDelegate {
    CardPlayerViewHolder(View fragment, PlayerHost.PlayerHostInfo hostInfo) {
        super(fragment, hostInfo);
    }

    @Override
    public MediaControllerProvider getPlayer() {
        // Builds a new provider on each call. The view with this id must be a ViewGroup, or the
        // cast throws.
        return new CardControllerProvider((ViewGroup) adapter.findView(ResourceIds6.id.controller_view));
    }

    public LiveCardRootPlayerAdapter createPlayerChain(AdapterChainHolder.AdapterChainBuilder chainBuilder) {
        // The result of build() is cast to LiveCardRootPlayerAdapter, so it must be that adapter,
        // which is appended first here. The other five adapters follow in the order listed.
        return (LiveCardRootPlayerAdapter) chainBuilder
                .append(new LiveCardRootPlayerAdapter())
                .append(new PlaybackMessageAdapter())
                .append(new CardPlayerEventHandler())
                .append(new NetworkStatePlayerAdapter())
                .append(new PlaybackRetryPlayer())
                .append(new LiveListAutoPlayerWatchTimeAdapter()).build();


    }


    @Override
    public RootPlayerAdapter buildPresenter(AdapterChainHolder.AdapterChainBuilder chainBuilder) {
        // The presenter is the chain root created above.
        return createPlayerChain(chainBuilder);
    }

}
