package app.player;

import tv.danmaku.android.log.BLog;

/**
 * The clip upload's failure reports (VideoUploader): a failed request of an upload stage, a
 * completion the server refused, a clip that could not be created. They go to the app log.
 */
public final class ClipVideoApi {
    private static final String TAG = "ClipVideoApi";

    private ClipVideoApi() {
    }

    public static void sendClipRequest(long videoId, int stage, String url, String errorMsg) {
        BLog.w(TAG, "clip " + videoId + " stage " + stage + " failed: " + url + " " + errorMsg);
    }

    public static void notifyUploadComplete(long videoId, String uposUri, String errorMsg) {
        BLog.w(TAG, "clip " + videoId + " completion refused: " + uposUri + " " + errorMsg);
    }

    public static void notifyCreateFailed() {
        BLog.w(TAG, "clip creation failed");
    }
}
