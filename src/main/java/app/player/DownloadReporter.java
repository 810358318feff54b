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

    /** The game center's page events (entered, left) with their value, as game_download events. */
    public static void report(String action, String value1) {
        report("", "", "", "", "", action, value1, "", "");
    }

    /**
     * The game center's download events (the game opened from its download, for example): the
     * page and button it came from, the source game, the download host, the game and the action,
     * sent as the custom "game_download" event.
     */
    public static void report(String pageId, String btnId, String sourceFrom, String host, String gameId,
                              String action, String value1, String value2, String gameFrom) {
        Map<String, String> extras = new HashMap<>();
        extras.put("page_id", pageId);
        extras.put("btn_id", btnId);
        extras.put("source_from", sourceFrom);
        extras.put("host", host);
        extras.put("game_id", gameId);
        extras.put("action", action);
        extras.put("value1", value1);
        extras.put("value2", value2);
        extras.put("game_from", gameFrom);
        EventReporter2.reportCustom(false, "game_download", extras);
    }
}
