package app.player;

import tv.danmaku.bili.update.BiliUpdateVerInfo;

/**
 * Receives the outcome of an update check: the newer build's info, or a message for the user.
 * background is true when the check ran by itself rather than at the user's request.
 */
public interface UpdateCallback {
    void showUpdate(BiliUpdateVerInfo info, boolean background);

    void showMessage(String message);
}
