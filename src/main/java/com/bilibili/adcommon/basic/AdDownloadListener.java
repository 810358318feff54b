/*
 * Callbacks for the start and finish of an ad download, with a source string.
 */
package com.bilibili.adcommon.basic;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;

public interface AdDownloadListener {

    void onDownloadStarted(ADDownloadInfo info, String from);

    void onDownloadFinished(ADDownloadInfo info, String from);
}
