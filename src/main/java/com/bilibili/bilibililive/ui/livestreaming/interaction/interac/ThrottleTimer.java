/*
 * isReady turns true once intervalMs has passed since markNow; lastTime starts at 0, so the first
 * check passes.
 */
package com.bilibili.bilibililive.ui.livestreaming.interaction.interac;

public class ThrottleTimer {

    /**
     * Overwritten by the only constructor.
     */
    private long intervalMs = 100;
    private long lastTime;



    public ThrottleTimer(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    public boolean isReady() {
        return System.currentTimeMillis() - lastTime >= intervalMs;
    }


    public void markNow() {
        lastTime = System.currentTimeMillis();
    }
}
