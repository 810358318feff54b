/*
 * Answers the player's codec-support queries. Support is always reported as enabled, and the local
 * and remote quality lists come straight from AppSettings.
 */
package app.player;

import tv.danmaku.bili.AppSettings;

public class PlayerConfigProvider implements CodecSupport.CodecSupportDelegate {
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int[] getLocalQualities() {
        return AppSettings.getLocalQualities();
    }

    @Override
    public int[] getRemoteQualities() {
        return AppSettings.getRemoteQualities();
    }
}
