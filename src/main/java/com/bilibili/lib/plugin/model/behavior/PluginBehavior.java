package com.bilibili.lib.plugin.model.behavior;

/**
 * 插件行为
 */
@SuppressWarnings("WeakerAccess")
public interface PluginBehavior {
}
