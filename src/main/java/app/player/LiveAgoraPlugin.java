/*
 * Plugin task keyed by live and liveAgoraSDK, whose factory builds a FilePlugin from each
 * environment it receives.
 */
package app.player;

public class LiveAgoraPlugin extends PluginTask<FilePlugin> {

    public LiveAgoraPlugin() {
        super("live", "liveAgoraSDK");
    }

    @Override
    public PluginLoadTaskFactory<FilePlugin> createFactory() {
        return new PluginLoadTaskFactory<FilePlugin>() {
            @Override
            public FilePlugin createTask(PluginEnvironment environment) {
                return new FilePlugin(environment);
            }
        };
    }

}
