/*
 * Step in a URL chain; higher priority runs earlier in DynamicUrlProvider.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import android.support.annotation.WorkerThread;

public interface UrlAdapter {
    @WorkerThread
    UrlResponseV2 adapt(UrlResponseV2 t, boolean fetched) throws Exception;
    int getPriority();
}
