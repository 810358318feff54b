package app.player;

/** Whether an archive's upload may go on: the device has a working network. */
public class NetworkChecker {
    public static boolean isFeatureEnabled() {
        return NetworkMonitor.getInstance().isOnlineNetwork();
    }
}
