/*
 * Rate-limits repeated work by comparing wall-clock time with the last reset; lastTimeMillis
 * starts at zero, so hasElapsed is true until the first reset.
 */
package app.player;

public class FrequencyDispatcher {
    public long interval = 100;
    private long lastTimeMillis;

    public FrequencyDispatcher(long interval) {
        this.interval = interval;
    }

    public boolean hasElapsed() {
        return System.currentTimeMillis() - lastTimeMillis >= interval;
    }
    public void reset() {
        lastTimeMillis = System.currentTimeMillis();
    }
}
