/*
 * Gives a plugin access to the host Context and to its PluginExtra resources. attachContext hands
 * the context a Context from outside.
 */
package com.bilibili.lib.plugin.model.context;

import android.content.Context;

import app.player.PluginExtra;

/**
 * 插件上下文，如插件包、宿主Application等
 */
@SuppressWarnings("WeakerAccess")
public interface PluginContext {
    Context getHostContext();

    void attachContext(Context context);

    PluginExtra getPluginResource();
}
