/*
 * Returns a new ConnectTrackerImpl on each call, typed as the interface.
 */
package app.player

object TrackerFactory {
    fun newTracker(): ConnectTracker {
        return ConnectTrackerImpl()
    }
}
