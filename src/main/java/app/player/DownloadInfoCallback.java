package app.player;

import com.bilibili.game.service.bean.DownloadInfo;

/**
 * Hears the game download engine's answer to a task look-up (DownloadSnapShot.fetchInfo): the
 * running task's DownloadInfo, or the one read back from its saved snapshot.
 */
public interface DownloadInfoCallback {
    void onDownloadRemoved(DownloadInfo info);
}
