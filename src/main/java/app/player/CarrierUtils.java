/*
 * Returns a fixed carrier name when the flag is set, otherwise null.
 */
package app.player;

public class CarrierUtils {
    public static String carrierName(boolean useUStreamingServer) {
        return useUStreamingServer? "unicom" : null;
    }
}
