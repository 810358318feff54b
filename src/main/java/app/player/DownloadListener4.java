/*
 * Callback that receives each download info update from ApkDownloadStore.
 */
package app.player;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;

public interface DownloadListener4 {

    void onDownloadUpdate(ADDownloadInfo info);
}
