package app.player;

import java.util.HashMap;
import java.util.Map;

/**
 * The video download pages' events (type 3: the network warning was shown), sent as the app's
 * custom "video_download" event with the type and its three values.
 */
public final class DownloadReporter {

    private DownloadReporter() {
    }

    public static void report(int type, String value1, String value2, String value3) {
        Map<String, String> extras = new HashMap<>();
        extras.put("type", String.valueOf(type));
        extras.put("value1", value1);
        extras.put("value2", value2);
        extras.put("value3", value3);
        EventReporter2.reportCustom(false, "video_download", extras);
    }
}
