/*
 * Static reporting helpers called by reporters. Both methods have empty bodies, so any call
 * returns at once with no effect.
 */
package app.player;

import android.support.annotation.Nullable;

public abstract class ReportUtil {

    public static void reportTiming(Reporter3 reporter, String type, String name, long begin) {

    }

    public static void reportEvent(Reporter3 reporter, long level, @Nullable int httpCode, @Nullable String msg,
                                   @Nullable String event, @Nullable String strategy,
                                   Throwable error) {
    }

}
