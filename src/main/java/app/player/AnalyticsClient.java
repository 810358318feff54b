/*
 * Reports named events off the caller's thread: report schedules a task through HandlerFactory,
 * and that task builds a comma-separated line and hands it to LiveTraceClient as a CSV event. The
 * line holds device id, user id, the literal "android", a platform tag and the caller's params.
 * When an AppInfoProvider is present it supplies the two ids; otherwise generated values are used.
 */
package app.player;

import android.content.Context;

import java.util.UUID;

public class AnalyticsClient {

    private static Context appContext;

    private static AppInfoProvider provider;

    public static void report(final String eventName, final String... params) {
        HandlerFactory.schedule(1, new Runnable() {
            @Override
            public void run() {
                // Type 0 selects LiveTraceClient's CSV endpoint, and the event name becomes that
                // request's path token.
                LiveTraceClient.getInstance().sendEvent(0,
                        eventName, formatParams(params));
            }
        });
    }

    static String formatParams(String[] params) {
        return buildMessage(params);
    }

    private static String buildMessage(String... params) {
        StringBuilder builder = new StringBuilder();
        if (provider != null) {
            builder.append(provider.getDeviceId()).append(",");
            builder.append(provider.getUserId(appContext)).append(",");
        } else {
            // Without a provider, each call uses a new random UUID as the device id and 0 as the
            // user id, so those events share no device id.
            builder.append(UUID.randomUUID().toString())
                    .append(",");
            builder.append(0).append(",");
        }
        builder.append("android").append(",");
        builder.append(getPlatform(appContext));

        // Example: params {"a","b"} append ",a,b" after the platform tag; null or empty params add
        // nothing.
        if (params != null && params.length > 0) {
            builder.append(",");
            for (int i = 0; i < params.length; i++) {
                builder.append(params[i]);

                if (i < params.length - 1) {
                    builder.append(",");
                }
            }
        }

        return builder.toString();
    }


    private static String getPlatform(Context context) {
        String packageName = context != null ? context.getPackageName() : "";
        // A null context gives an empty package name, so the tag falls back to "android".
        return packageName.equals("com.bilibili.app.blue") ? "blue" : "android";
    }


    public interface AppInfoProvider {
        String getDeviceId();

        long getUserId(Context context);
    }
}
