/*
 * Defines a listener told when downloading starts and when it stops.
 */
package app.player;

public interface DownloadCallbacks {

    interface Listener {
        void onStarted();

        void onStopped();
    }
}
