/*
 * Plugin task identified by "player" and "ijkx86". Its factory builds a FilePlugin from the given
 * PluginEnvironment.
 */
package app.player;

public class IjkX86Plugin extends PluginTask<FilePlugin> {


    public IjkX86Plugin() {
        // Both names are passed to PluginTask to identify this plugin.
        super("player", "ijkx86");
    }

    @Override
    public PluginLoadTaskFactory<FilePlugin> createFactory() {
        // Each createTask call builds a new FilePlugin; the factory keeps nothing between calls.
        return new PluginLoadTaskFactory<FilePlugin>() {
            @Override
            public FilePlugin createTask(PluginEnvironment env) {
                return createPlugin(env);
            }

            public FilePlugin createPlugin(PluginEnvironment env) {
                return new FilePlugin(env);
            }
        };
    }
}
