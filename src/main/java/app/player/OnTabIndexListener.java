/*
 * Receives a tab index; LiveTabsDialog hands one to LiveTabManager as its count listener.
 */
package app.player;

public interface OnTabIndexListener {

    void onTabIndex(int index);
}
