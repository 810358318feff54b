/*
 * Plugin container typed to IZBarBehaviour, built from a PluginEnvironment by ZBarPluginConfig's
 * factory, with no logic beyond its parent.
 */
package com.bilibili.app.qrcode.zbardex;

import app.player.PluginEnvironment;
import app.player.ResourcePathPlugin;

public class ZBarBehaviourContainer extends ResourcePathPlugin<IZBarBehaviour> {
    public ZBarBehaviourContainer(PluginEnvironment environment) {
        super(environment);
    }
}
