package app.player;

import com.bilibili.fd_service.FreeDataResult;

import tv.danmaku.android.log.BLog;

/**
 * The app's tracer of free-data URL transforms: each outcome is written to the event log.
 */
public final class UnicomTransformTracer implements com.bilibili.fd_service.unicom.UnicomTransformTracer {
    private static final String TAG = "UnicomTransform";
    private static final UnicomTransformTracer INSTANCE = new UnicomTransformTracer();

    private UnicomTransformTracer() {
    }

    public static UnicomTransformTracer getInstance() {
        return INSTANCE;
    }

    @Override
    public void onTransformedByType(TransformType type, int reason, String url, FreeDataResult result) {
        BLog.event(TAG, "type=" + type + " reason=" + reason + " url=" + url + " " + describe(result));
    }

    @Override
    public void onTransformed(int reason, String url, boolean byExternal, FreeDataResult result) {
        BLog.event(TAG, "reason=" + reason + " url=" + url + " external=" + byExternal + " " + describe(result));
    }

    private static String describe(FreeDataResult result) {
        if (result == null) {
            return "result=null";
        }
        return "result=" + result.resultType + " code=" + result.errorCode + " to=" + result.transUrl;
    }
}
