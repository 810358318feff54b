/*
 * Builds a Sentinel event called ImageLoadError for the given URL, adds the reason and the code
 * (as a string) as extras, marks the event forced and reports it.
 */
package app.player;

import com.bilibili.opd.app.sentinel.SentinelClient;
import com.bilibili.opd.app.sentinel.SentinelEvent;

public class ImageLoadReporter {
    private static String errorEventName = "ImageLoadError";
    private static String reasonKey = "ErrorReason";
    private static String codeKey = "ErrorCode";

    public static void reportImageLoadError(SentinelClient sentinelClient, String url, Integer errorCode, String reason) {
        SentinelEvent sentinel = sentinelClient.createEvent(errorEventName, url)
                .putExtraString(reasonKey, reason)
                .putExtraString(codeKey, errorCode.toString());

        sentinel.forceReport(true);
        sentinel.report();
    }
}
