/*
 * Tells callers to ignore a click that comes within 800 ms of the last accepted one. The single
 * static timestamp is shared by every button in the process.
 */
package app.player;

/**
 * 按钮防抖
 *
 */

public class ClickDebouncer {
    private static long lastClickTime;
    private static final long MIN_CLICK_DELAY_TIME = 800;

    public static boolean isRapidClick() {
        long curClickTime = System.currentTimeMillis();
        long diff = curClickTime - lastClickTime;
        // A zero or negative diff, as after a clock change, counts as not rapid and resets the
        // timestamp.
        if (0 < diff && diff < MIN_CLICK_DELAY_TIME) {
            return true;
        } else {
            lastClickTime = curClickTime;
            return false;
        }
    }
}
