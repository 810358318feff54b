package com.bilibili.norraria.videoliveplayer.ui.live.helper;

import com.bilibili.lib.blconfig.BLConfig;

/**
 * The live player's switches from the app's online config ("live.*" keys).
 */
public final class LiveSwitchConfig {
    private static final LiveSwitchConfig INSTANCE = new LiveSwitchConfig();

    private int sleep;

    public static LiveSwitchConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 1: a player page that comes back resumes its idle or finished player.
     */
    public int getResumeMode() {
        String value = BLConfig.requireValueConfig().get("live.player_resume_mode", "1");
        try {
            return value == null ? 1 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * 1 while a player page sleeps (its sleep view shows), 0 once it wakes.
     */
    public void setIsSleep(int sleep) {
        this.sleep = sleep;
    }
}
