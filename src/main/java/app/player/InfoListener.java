/*
 * Callback that receives one loaded download info object.
 */
package app.player;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;

public interface InfoListener {

    void onInfoLoaded(ADDownloadInfo info);
}
