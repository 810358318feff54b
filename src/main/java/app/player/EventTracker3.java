package app.player;

import java.util.Collections;

/**
 * Reports the account screens' events (a click, an exposure or another event) by id with one value.
 */
public class EventTracker3 {

    public static void report(Event event) {
        EventReporter2.report(false, event.type, event.eventId, Collections.singletonMap("value", event.value));
    }

    public static final class Event {
        final int type;
        final String eventId;
        final String value;

        Event(int type, String eventId, String value) {
            this.type = type;
            this.eventId = eventId;
            this.value = value;
        }
    }

    public static final class EventBuilder {
        private EventBuilder() {
        }

        public static Event click(String eventId, String value) {
            return new Event(2, eventId, value);
        }

        public static Event exposure(String eventId, String value) {
            return new Event(3, eventId, value);
        }

        public static Event create(String eventId, String value) {
            return new Event(5, eventId, value);
        }
    }
}
