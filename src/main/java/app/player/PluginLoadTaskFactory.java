package app.player;

/**
 * Creates the PluginLoadTask2 subclass that loads a plugin for a given environment.
 */
public abstract class PluginLoadTaskFactory<P extends PluginLoadTask2> {
    public abstract P createTask(PluginEnvironment environment);
}
