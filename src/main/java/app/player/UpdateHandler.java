/*
 * Callback for an upgrade check's message or upgrade result.
 */
package app.player;

import tv.danmaku.bili.update.model.BiliUpgradeInfo;

public interface UpdateHandler {
    void showMessage(String msg);

    void handleUpgrade(BiliUpgradeInfo result, boolean isAuto);
}
