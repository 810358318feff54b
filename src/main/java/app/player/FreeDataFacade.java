/*
 * Static worker-thread entry points that hand play and file URLs to UnicomTransformManager, plus a
 * quick test of whether a URL already looks rewritten.
 */
package app.player;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.bilibili.fd_service.FreeDataResult;

public class FreeDataFacade {

    @WorkerThread
    public static FreeDataResult transformMedia(Context context, String playUrl) {
        return UnicomTransformManager.transformMediaUrl(context, playUrl);
    }

    @WorkerThread
    public static FreeDataResult transformFile(Context context, String fileUrl) {
        return UnicomTransformManager.transformFileUrl(context, fileUrl);
    }

    @WorkerThread
    public static FreeDataResult transformFileDirect(Context context, String url) {
        return UnicomTransformManager.transformFileDirect(context, url);
    }

    public static boolean isFreeDataUrl(Context context, String url) {
        // The checks short-circuit from left to right, so PlayUrlVerifier.checkUrl runs only for
        // non-empty URLs that contain the segment UnicomTransformManager puts at the start of
        // rewritten paths.
        return !TextUtils.isEmpty(url) && url.contains("if5ax") && PlayUrlVerifier.checkUrl(context, url);
    }

}
