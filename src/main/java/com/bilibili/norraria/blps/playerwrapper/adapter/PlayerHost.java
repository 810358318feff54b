/*
 * Describes the host that embeds the player. It receives lifecycle callbacks and exposes the
 * player. Through PlayerHostInfo it supplies the activity, context, factories and runtime config
 * that MediaPlayerAdapter reads in attachHost, getContext and getRuntimeConfig.
 */
package com.bilibili.norraria.blps.playerwrapper.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ComponentFactory;
import app.player.MediaControllerProvider;
import app.player.MediaResolverFactory;
import app.player.PlayerEngineFactory;
import app.player.PlayerExtensionFactory;
import app.player.PluginFactory;
import app.player.SegmentResolverProviderFactory;

import com.bilibili.norraria.blps.playerwrapper.context.PlayerFeatureConfig;

public interface PlayerHost extends PlayerLifecycleCallbacks {

    /**
     * Passed down the adapter chain by attachHost; NonNull methods must not return null, while
     * Nullable ones may.
     */
    interface PlayerHostInfo {
        Activity getActivity();

        Context getContext();

        @NonNull
        MediaResolverFactory getSettings();

        @Nullable
        SegmentResolverProviderFactory getPlayerSettings();

        @NonNull
        PlayerEngineFactory getLayoutConfig();

        @Nullable
        PlayerExtensionFactory getVideoSource();

        @Nullable
        ComponentFactory getPlayerEvents();

        @Nullable
        PluginFactory getPlayerCallbacks();

        PlayerFeatureConfig getRuntimeParams();
    }

    MediaControllerProvider getPlayer();
}
