/*
 * Plugin task that identifies the decoder plugin by two strings given to PluginTask and supplies a
 * factory building a ZBarBehaviourContainer for an environment. ZBarPluginDecoder passes a new
 * instance to PluginLoadTask each time it loads.
 */
package com.bilibili.app.qrcode.zbardex;

import app.player.PluginEnvironment;
import app.player.PluginLoadTaskFactory;
import app.player.PluginTask;

public class ZBarPluginConfig extends PluginTask<ZBarBehaviourContainer> {
    public ZBarPluginConfig() {
        super("pink", "androidQrcode");
    }

    @Override
    public PluginLoadTaskFactory<ZBarBehaviourContainer> createFactory() {
        return new PluginLoadTaskFactory<ZBarBehaviourContainer>() {
            @Override
            public ZBarBehaviourContainer createTask(PluginEnvironment environment) {
                // Delegates to createBehaviour, which just wraps the environment in a new
                // container.
                return createBehaviour(environment);
            }

            public ZBarBehaviourContainer createBehaviour(PluginEnvironment environment) {
                return new ZBarBehaviourContainer(environment);
            }
        };
    }
}
