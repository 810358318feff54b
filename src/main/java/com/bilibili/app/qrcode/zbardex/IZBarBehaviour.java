/*
 * Plugin behavior whose only member hands out IZBar decoder instances.
 */
package com.bilibili.app.qrcode.zbardex;

import com.bilibili.lib.plugin.model.behavior.PluginBehavior;

public interface IZBarBehaviour extends PluginBehavior {
    IZBar createZBar();
}
