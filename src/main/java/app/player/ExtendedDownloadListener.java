/*
 * Adds install, update and removal callbacks; PackageAddedReceiver calls onInstalled.
 */
package app.player;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;

public interface ExtendedDownloadListener extends DownloadListener4 {

    void onInstalled(ADDownloadInfo info);

    void onUpdated(ADDownloadInfo info);

    void onRemoved(ADDownloadInfo info);
}
