/*
 * Builds a named analytics event with string parameters and hands it to the InfoEyesManager
 * singleton for reporting, and encodes single values for use in a URI.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class AnalyticsEvent {

    private String eventName;
    private String[] eventParams;

    public static AnalyticsEvent create(@NonNull String eventName, String... eventParams) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventName = eventName;
        // The varargs array is stored as the same array reference the caller passed.
        event.eventParams = eventParams;
        return event;
    }

    public void report() {
        InfoEyesManager.getInstance().report(false, eventName, eventParams);
    }

    //Uri.encode，对消息进行编码
    public static String encode(String value) {
        // A null value becomes an empty string rather than going to Uri.encode.
        return value == null ? "" : Uri.encode(value);
    }
}
