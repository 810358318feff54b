/*
 * Contract for handlers that claim action types, handle selection and refresh.
 */
package app.player;

public interface Callback {
    boolean canHandle(int actionType);

    void onSelect(int actionType);

    void refresh();
}
