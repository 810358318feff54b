/*
 * Builds analytics events and reports them through InfoEyesManager under one fixed event id.
 * EventInfo holds six optional string fields; the factory methods fill eventId, eventType, keyId,
 * result and args4, and leave args3 unset. toArgs turns the fields into a URI-encoded array in a
 * fixed order, which report sends as the event's arguments.
 */
package app.player;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class EventLogger {


    public static void report(EventInfo event) {
        // The array order from toArgs is the order the report receives, so reordering fields
        // changes the data sent.
        InfoEyesManager.getInstance().report(false, "000225", event.toArgs());
    }


    /**
     * event info
     */
    public static final class EventInfo {

        @Nullable
        public String eventId;

        /**
         * eventType, eg. click
         */
        @Nullable
        public String eventType;

        @Nullable
        public String keyId;

        /**
         * result of `eventType` events
         */
        @Nullable
        public String result;

        @Nullable
        public String args3;

        @Nullable
        public String args4;

        /**
         * <h3>Usage</h3>
         * ```
         * EventInfo eventInfo = EventInfo.of("id", "123456");
         * ```
         */
        public static EventInfo of(String eventId, String keyId) {
            // A click with on false, so args4 is "2" and result is empty.
            return ofClick(eventId, keyId, false);
        }

        public static EventInfo ofClick(String eventId, String keyId, boolean on) {
            // Click event: result is empty and args4 is "1" when on is true, "2" otherwise.
            return create(eventId, "click", keyId, "", on ? "1" : "2");
        }

        public static EventInfo ofResult(String eventId, String keyId, boolean success) {
            return ofResultPair(eventId, keyId, success, false);
        }

        public static EventInfo ofResultPair(String eventId, String keyId, boolean success, boolean on) {
            // Still a click event; result is "2" on success and "1" on failure, and args4 encodes
            // on as "1" or "2".
            return create(eventId, "click", keyId, success ? "2" : "1", on ? "1" : "2");
        }

        public static EventInfo create(String eventId,
                                       String eventType,
                                       String keyId,
                                       String result,
                                       String args) {
            EventInfo info = new EventInfo();
            info.eventId = eventId;
            info.eventType = eventType;
            info.keyId = keyId;
            info.result = result;
            // The last factory argument lands in args4; args3 stays null unless set directly.
            info.args4 = args;
            return info;
        }

        public String[] toArgs() {
            // Fixed order: eventId, eventType, keyId, result, args3, args4; each value is
            // URI-encoded before sending.
            return new String[]{
                    Uri.encode(eventId),
                    Uri.encode(eventType),
                    Uri.encode(keyId),
                    Uri.encode(result),
                    Uri.encode(args3),
                    Uri.encode(args4)
            };
        }

        @Override
        public String toString() {
            // result, args3 and args4 print as empty when null or empty, while the first three
            // fields print "null" when unset.
            return "Event{" +
                    "eventId='" + eventId + '\'' +
                    ", eventType='" + eventType + '\'' +
                    ", keyId='" + keyId + '\'' +
                    ", result='" + (TextUtils.isEmpty(result) ? "" : result) + '\'' +
                    ", args3='" + (TextUtils.isEmpty(args3) ? "" : args3) + '\'' +
                    ", args4='" + (TextUtils.isEmpty(args4) ? "" : args4) + '\'' +
                    '}';
        }
    }
}
