/*
 * Receives the records LocalApkLoadTask builds from disk, or null.
 */
package app.player;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;

import java.util.ArrayList;

public interface LocalApkListener {

    void onLocalApksLoaded(ArrayList<ADDownloadInfo> localApks);
}
