/*
 * Creates a new live room resolver for every request; the context and request are not used.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

import android.content.Context;

import app.player.MediaResolver;
import app.player.MediaResolverFactory;
import app.player.ResolveRequest;

public class LiveResolverFactory implements MediaResolverFactory {

    @Override
    public MediaResolver createResolver(Context ctx, ResolveRequest r) {
        return new LiveRoomResolver();
    }
}
