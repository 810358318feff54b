package tv.danmaku.biliplayer.features.report;

import java.util.UUID;

/**
 * Makes the id of one playback (one load of a video), which the player's click reports carry so
 * that the reports of one playback can be told from another's.
 */
public final class CameraConfigManager {

    public static String newPlaybackId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
