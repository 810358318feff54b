package com.bilibili.norraria.blps.core.business;

import android.content.Context;
import android.support.annotation.Nullable;

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerHost;
import com.bilibili.norraria.blps.playerwrapper.adapter.ViewProvider;
import com.bilibili.norraria.blps.playerwrapper.context.CodecConfigResolver;
import com.bilibili.norraria.blps.playerwrapper.context.PageSelector;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerFeatureConfig;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;

import app.player.EventDispatcher;
import app.player.ForwardingFragmentLifecycle;
import app.player.ForwardingPlayerListener;
import app.player.IntEventCallback;
import app.player.MainHandler;
import app.player.MediaControllerProvider;
import app.player.PlayerContext;
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem;

/**
 * The session a live player delegate starts (the host's context is the one its host info gives).
 */
public class DefaultPlayerBusiness extends BasePlayerBusiness {
    public DefaultPlayerBusiness(EventDispatcher eventCenter, @Nullable IntEventCallback eventListener,
                                 PlayerHost.PlayerHostInfo playerDelegate, @Nullable MediaControllerProvider playerInfo,
                                 PlayerParams playerParams, @Nullable PageSelector contextConfig,
                                 CodecConfigResolver codecConfigStrategy, PlayerFeatureConfig prefAccessor,
                                 @Nullable ViewProvider playerAdapter, @Nullable Context context, PlayerContext playerContext,
                                 ForwardingPlayerListener lifecycleHub, ForwardingFragmentLifecycle viewHub,
                                 MainHandler handler, @Nullable IjkMediaPlayerItem mediaItem) {
        super(eventCenter, eventListener, playerDelegate, playerInfo, playerParams, contextConfig, codecConfigStrategy,
                prefAccessor, playerAdapter, playerContext, lifecycleHub, viewHub, handler, mediaItem);
    }
}
