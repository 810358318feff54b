/*
 * Treats the state value 1 as a completed download.
 */
package app.player;

public class DownloadStateChecker {
    public static boolean isCompleted(int state) {
        return state == 1;
    }
}
