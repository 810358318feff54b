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

    /** The page that shows the downloads started (a web page's bridge tells its script). */
    default void onPageStart() {
    }

    default void onPageResume() {
    }

    default void onPagePause() {
    }

    default void onPageStop() {
    }
}
