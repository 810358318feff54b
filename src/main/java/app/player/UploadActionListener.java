/*
 * Callback for the give-up and retry buttons on a failed upload card.
 */
package app.player;

public interface UploadActionListener {
    /**
     * 点击放弃
     */
    void onGiveUp();

    /**
     * 点击重试
     */
    void onTryAgain();
}
