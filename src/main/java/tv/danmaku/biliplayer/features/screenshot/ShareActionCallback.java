/*
 * Callbacks that gate share items and receive share results and dismissal.
 */
package tv.danmaku.biliplayer.features.screenshot;

public interface ShareActionCallback {

    boolean canShare(String item);

    void onShareResult(boolean ret, String item);

    void onShareDismiss();
}
