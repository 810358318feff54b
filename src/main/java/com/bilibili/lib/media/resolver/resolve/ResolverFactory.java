package com.bilibili.lib.media.resolver.resolve;

import app.player.BiliMediaResolver;

/**
 * Gives the resolver for a video's source, and the number of arguments that each resolve call
 * carries across the provider: params, device, token and extra for a media resource; the segment
 * and its source for a segment.
 */
final class ResolverFactory {

    private ResolverFactory() {
    }

    static IMediaResolver getResolver(String type) {
        return new BiliMediaResolver();
    }

    static int mediaResourceArgCount() {
        return 4;
    }

    static int segmentArgCount() {
        return 2;
    }
}
