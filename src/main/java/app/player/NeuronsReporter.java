package app.player;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a player event with the playback's facts (page, season, video, network, mode, codec,
 * session, speed, quality) added to its extras, as a player event of the event reporter.
 */
public class NeuronsReporter {

    public static void reportPlayerEvent(boolean force, String eventId, String spmid, String seasonId, int roomType,
                                         int type, String epId, String playtime, String aid, String cid, int network,
                                         int material, int playMode, int playType, int playerType, String sessionId,
                                         String speed, String quality, int isAuto, int isOffline,
                                         Map<String, String> extras) {
        Map<String, String> fields = new HashMap<>();
        if (extras != null) {
            fields.putAll(extras);
        }
        fields.put("spmid", spmid);
        fields.put("season_id", seasonId);
        fields.put("room_type", String.valueOf(roomType));
        fields.put("type", String.valueOf(type));
        fields.put("epid", epId);
        fields.put("playtime", playtime);
        fields.put("aid", aid);
        fields.put("cid", cid);
        fields.put("network", String.valueOf(network));
        fields.put("material", String.valueOf(material));
        fields.put("play_mode", String.valueOf(playMode));
        fields.put("play_type", String.valueOf(playType));
        fields.put("player_type", String.valueOf(playerType));
        fields.put("session", sessionId);
        fields.put("speed", speed);
        fields.put("quality", quality);
        fields.put("is_auto", String.valueOf(isAuto));
        fields.put("is_offline", String.valueOf(isOffline));
        EventReporter2.reportPlayerEvent(force, eventId, fields);
    }
}
