/*
 * Routes media URLs through the free-data service, which exchanges a normal stream URL for a
 * zero-rated one. convertUrl converts only while the PlaybackStateMonitor reports playback and the
 * service is enabled for the application context. Otherwise it returns null. If the service fails,
 * the failure surfaces as a FreeDataFailException. isFreeMediaUrl checks separately that both the
 * URL and the current network qualify.
 */
package com.bilibili.multitypeplayer.player.audio.features.freestream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.bilibili.base.BiliContext;
import com.bilibili.fd_service.FreeDataManager;
import com.bilibili.fd_service.FreeDataResult;
import com.bilibili.multitypeplayer.utils.PlaybackStateMonitor;

import tv.danmaku.android.log.BLog;

public final class FreeStreamHelper {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final String TAG = "FreeStreamHelper";

    /**
     * Carries the URL that failed and the service's error code, so the caller can report the
     * failure or retry.
     */
    public static class FreeDataFailException extends Exception {

        public final String failUrl;
        public final int errorCode;

        public FreeDataFailException(String failUrl, int errorCode) {
            this.failUrl = failUrl;
            this.errorCode = errorCode;
        }
    }

    public static boolean isFreeState() {
        return FreeDataManager.getInstance().getServiceCondition(BiliContext.application()).enabled;
    }

    /**
     * 需要在子线程调用。
     * @return 不在免流状态时返回null
     */
    @WorkerThread
    @Nullable
    public static String convertUrl(@Nullable String url) throws FreeDataFailException {
        String result = null;
        if(PlaybackStateMonitor.getInstance().isPlaying() && isFreeState()) {
            FreeDataResult freeDataResult = FreeDataManager.getInstance().restoreUrl(BiliContext.application(), url);
            if(!freeDataResult.isSuccess()) {
                throw new FreeDataFailException(url, freeDataResult.errorCode);
            }
            BLog.d(TAG, "convert url : " + url + "  to :  " + freeDataResult.transUrl);
            result = freeDataResult.transUrl;
        } else {
            BLog.d(TAG, "not in free state, url : " + url);
        }

        return result;
    }

    /**
     * Both conditions must hold, since a free URL is not zero-rated on a network the service does
     * not cover; a null context gives false without querying the service.
     */
    public static boolean isFreeMediaUrl(Context context, @Nullable String url) {
        if (context == null) {
            return false;
        }
        boolean isFreeData = FreeDataManager.getInstance().isFreeUrl(context, url);
        boolean isFreeIp = FreeDataManager.getInstance().isFreeNetwork(context);
        BLog.i(TAG, "check media url: " + isFreeData + ", ip: " + isFreeIp);
        return isFreeData && isFreeIp;
    }
}
