package app.player;

import com.bilibili.game.service.bean.DownloadInfo;

/**
 * Hears the game download service's changes to a download: paused (also an installed package),
 * stopped, failed or removed.
 */
public interface DownloadStatusListener {
    void onDownloadPaused(DownloadInfo downloadInfo);

    void onDownloadStopped(DownloadInfo downloadInfo);

    void onDownloadFailed(DownloadInfo downloadInfo);

    void onDownloadRemoved(DownloadInfo downloadInfo);
}
