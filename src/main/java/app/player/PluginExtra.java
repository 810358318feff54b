package app.player;

/**
 * Extra params
 */
public interface PluginExtra {

}
