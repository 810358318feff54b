/*
 * Plain holder that pairs a plugin item's name with a count.
 */
package app.player;

public class PluginItem {
    public String name;
    public int count;
}
