/*
 * Base for a plugin's entry class. It keeps the PluginContext given at construction, and
 * subclasses use createBehaviour to build the plugin's behavior object.
 */
package com.bilibili.lib.plugin.model.context;

import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

/**
 * 插件入口，插件对接口
 */
@SuppressWarnings("WeakerAccess")
public abstract class PluginEntry<B extends PluginBehavior> {
    protected PluginContext mContext;

    public PluginEntry(PluginContext context) {
        mContext = context;
    }

    public abstract B createBehaviour();
}
