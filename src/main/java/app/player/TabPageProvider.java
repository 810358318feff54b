package app.player;

/**
 * This page provider provides a page meant to be used as a tab.
 */
public interface TabPageProvider extends PageProvider {

}
