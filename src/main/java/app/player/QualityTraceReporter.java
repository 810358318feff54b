/*
 * Single shared FreeDataQualityTracer: each traced result is logged at debug level, then its type,
 * resource type, result, reason, failing URL and user fields are passed to
 * FreeDataStats.reportFlowResult.
 */
package app.player;

import com.bilibili.fd_service.FreeDataQualityTracer;

import tv.danmaku.android.log.BLog;

public class QualityTraceReporter implements FreeDataQualityTracer {
    private static final QualityTraceReporter INSTANCE = new QualityTraceReporter();

    private QualityTraceReporter() {
    }

    public static QualityTraceReporter getInstance() {
        return INSTANCE;
    }

    @Override
    public void trace(QualityResult result) {
        BLog.d("quality trace " + result.toString());
        FreeDataStats.reportFlowResult(String.valueOf(result.freeDataType.getValue()), result.resourceType.getValue(), result.freeDataResult.getValue(), String.valueOf(result.reason), result.urlFail, result.userMob);
    }
}
