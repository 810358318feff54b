/*
 * Mutable state of one option entry; selectedIndex starts at -1 and changed at false.
 */
package tv.danmaku.biliplayer.features.options;

public class PlayerOptionsSnapshot {
    public int selectedIndex = -1;
    public boolean enabled;
    public boolean visible;
    public boolean changed = false;
}
