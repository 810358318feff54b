/*
 * Resolver factory that ignores its context and request and returns a new live media resolver on
 * each call.
 */
package com.bilibili.norraria.listplayer.live.player;

import android.content.Context;

import app.player.MediaResolver;
import app.player.MediaResolverFactory;
import app.player.ResolveRequest;

public class LiveMediaResolverFactory implements MediaResolverFactory {
    @Override
    public MediaResolver createResolver(Context context, ResolveRequest request) {
        return new LiveMediaResolver();
    }
}
