/*
 * Callback told when the Bgm panel collapses or expands.
 */
package app.player;

/**
 * BgmPanel状态切换时的callback
 */

public interface BgmPanelListener {

    void onPanelToggled(boolean collapse);
}
