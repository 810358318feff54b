/*
 * Builds click-style analytics events and hands them to InfoEyesManager as a fixed seven-slot
 * string array. The factory methods fill the slots: short ones such as create and createWithFlag
 * delegate to wider ones, and all of them end in createFromFields. report sends the URL-encoded
 * fields in a fixed order, so a slot's meaning comes from its position and not from its field
 * name.
 */
package tv.danmaku.bili.ui.author;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bilibili.lib.infoeyes.InfoEyesManager;

public class EventReporter {
    public static void report(Event event) {
        // Every event goes out with the same leading boolean and event code; only the array from
        // toArgs changes between calls.
        InfoEyesManager.getInstance().report(false, "000225", event.toArgs());
    }

    public static final class Event {
        public String eventId;
        public String eventType;
        public String keyId;
        public String result;
        public String args3;
        public String args4;
        public String args5;

        /**
         * Same as createWithKey with an empty args3.
         */
        public static Event create(@NonNull String eventId, @NonNull String keyId) {
            return Event.createWithKey(eventId, keyId, "");
        }

        public static Event createWithKey(@NonNull String eventId, @NonNull String keyId, @NonNull String args3) {
            // Fixes eventType to "click", leaves result empty and fills args4 and args5 with fixed
            // constants.
            return Event.createFromFields(eventId, "click", keyId, "", args3, "2", "32");
        }

        public static Event createWithFlag(@NonNull String eventId, @NonNull String keyId, boolean flag) {
            return Event.createWithFlags(eventId, keyId, flag, false);
        }


        /**
         * Maps favFolder true to result "2" and false to "1", and favVideo true to args4 "1" and
         * false to "2"; createWithFlag(id, key, true), for example, gives result "2" and args4
         * "2".
         */
        public static Event createWithFlags(@NonNull String eventId, @NonNull String keyId, boolean favFolder, boolean favVideo) {
            return Event.createWithArgs(eventId, "click", keyId, favFolder ? "2" : "1", favVideo ? "1" : "2");
        }

        public static Event createWithArgs(@NonNull String eventId, @NonNull String eventType,
                                           @NonNull String keyId, @NonNull String result,
                                           @NonNull String args4) {
            // args3 and args5 are always left empty on this path.
            return Event.createFromFields(eventId, eventType, keyId, result, "", args4, "");
        }

        public static Event createFromFields(@NonNull String eventId, @NonNull String eventType,
                                           @NonNull String keyId, @NonNull String result,
                                           @NonNull String args3, @NonNull String args4, @NonNull String args5) {
            Event event = new Event();
            event.eventId = eventId;
            event.eventType = eventType;
            event.keyId = keyId;
            event.result = result;
            event.args3 = args3;
            event.args4 = args4;
            event.args5 = args5;
            return event;
        }

        /**
         * The order of this array is the wire format; moving an entry shifts the meaning of every
         * later slot.
         */
        public String[] toArgs() {
            return new String[]{
                    Uri.encode(eventId),
                    Uri.encode(eventType),
                    Uri.encode(keyId),
                    Uri.encode(result),
                    Uri.encode(args3),
                    Uri.encode(args4),
                    Uri.encode(args5)
            };
        }

        @Override
        public String toString() {
            // Prints null or empty optional fields as '' instead of 'null', so log lines stay
            // uniform.
            return "Event{" +
                    "eventId='" + eventId + '\'' +
                    ", eventType='" + eventType + '\'' +
                    ", keyId='" + keyId + '\'' +
                    ", result='" + (TextUtils.isEmpty(result) ? "" : result) + '\'' +
                    ", args3='" + (TextUtils.isEmpty(args3) ? "" : args3) + '\'' +
                    ", args4='" + (TextUtils.isEmpty(args4) ? "" : args4) + '\'' +
                    ", args5='" + (TextUtils.isEmpty(args5) ? "" : args5) + '\'' +
                    '}';
        }
    }
}
