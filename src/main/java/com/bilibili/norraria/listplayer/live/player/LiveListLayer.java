/*
 * Fragment-level presenter for the list live player that builds the adapter chain in a fixed order
 * and supplies a controller provider bound to the controller view. The chain starts with the
 * resolve handler, as whose type the built chain is returned, then adds message, event, network
 * state and retry adapters.
 */
package com.bilibili.norraria.listplayer.live.player;

import android.view.View;
import android.view.ViewGroup;

import app.player.MediaControllerProvider;
import app.player.NetworkStatePlayerAdapter2;
import app.player.PlaybackMessageAdapter;
import app.player.PlaybackRetryPlayer;
import app.player.PlayerFragmentDelegate;
import app.player.R;
import app.player.RootPlayerAdapter;

import com.bilibili.norraria.blps.playerwrapper.adapter.AdapterChainHolder;
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost;

class LiveListLayer extends PlayerFragmentDelegate {

    LiveListLayer(View view, PlayerHost.PlayerHostInfo hostInfo) {
        super(view, hostInfo);
    }

    public LiveResolveEventHandler createChain(AdapterChainHolder.AdapterChainBuilder builder) {
        // The cast relies on build returning the first appended adapter, so the resolve handler
        // must stay first.
        return (LiveResolveEventHandler) builder
                .append(new LiveResolveEventHandler())
                .append(new PlaybackMessageAdapter())
                .append(new LiveListEventHandler())
                .append(new NetworkStatePlayerAdapter2())
                .append(new PlaybackRetryPlayer())
                .build();
    }

    @Override
    public RootPlayerAdapter buildPresenter(AdapterChainHolder.AdapterChainBuilder builder) {
        return createChain(builder);
    }

    @Override
    public MediaControllerProvider getPlayer() {
        return new ControllerProvider((ViewGroup) adapter.findView(R.id.controller_view));
    }
}
