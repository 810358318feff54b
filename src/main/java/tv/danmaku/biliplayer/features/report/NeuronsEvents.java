package tv.danmaku.biliplayer.features.report;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.UUID;

/**
 * The player's report events (an event id and its extra values, key after value) that the
 * report adapter sends, and the report session of each player.
 */
public final class NeuronsEvents {
    private static final SparseArray<String> SESSIONS = new SparseArray<>();

    private NeuronsEvents() {
    }

    /**
     * The report session of a player, made on first use and kept until cleared.
     */
    public static synchronized String sessionIdFor(int key) {
        String session = SESSIONS.get(key);
        if (session == null) {
            session = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(key, session);
        }
        return session;
    }

    public static String getSessionId(int key) {
        return sessionIdFor(key);
    }

    public static synchronized void clearSession(int key) {
        SESSIONS.remove(key);
    }

    public static String getEventName(int page) {
        return "player.player.page." + page + ".player";
    }

    public static class BaseEvent {
        private final String eventId;
        private final HashMap<String, String> extras = new HashMap<>();

        /**
         * @param keyValues extra keys each followed by its value; an odd last key is dropped
         */
        public BaseEvent(String eventId, String... keyValues) {
            this.eventId = eventId;
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                extras.put(keyValues[i], keyValues[i + 1]);
            }
        }

        public String getEventId() {
            return eventId;
        }

        public HashMap<String, String> getExtras() {
            return extras;
        }
    }

    public static class NeuronsEvent extends BaseEvent {
        public NeuronsEvent(String eventId, String... keyValues) {
            super(eventId, keyValues);
        }
    }

    public static class ReportEvent extends BaseEvent {
        public ReportEvent(String eventId, String... keyValues) {
            super(eventId, keyValues);
        }
    }

    public static class ClickEvent extends BaseEvent {
        public ClickEvent(String eventId, String... keyValues) {
            super(eventId, keyValues);
        }
    }

    public static class SimpleEvent extends BaseEvent {
        public SimpleEvent(String eventId) {
            super(eventId);
        }
    }

    public static class Switch extends BaseEvent {
        public enum Type {
            HALF_FULL_SCREEN, FULL_HALF_SCREEN, INLINE_PAGE
        }

        public Switch(Type type) {
            super("player.player.screen-switch.0.player", "switch_type", String.valueOf(type.ordinal() + 1));
        }
    }

    public static class End extends BaseEvent {
        public enum Type {
            NORMAL, DLNA
        }

        public End(Type type) {
            super("player.player.end.0.player", "end_type", type == Type.DLNA ? "2" : "1");
        }
    }

    public static class PositionEvent extends BaseEvent {
        private final long position;

        public PositionEvent(long position, boolean playing) {
            super("player.player.position.0.player", "playing", playing ? "1" : "2");
            this.position = position;
        }

        public long getPosition() {
            return position;
        }
    }

    public static class SeekEvent extends PositionEvent {
        public SeekEvent(long position, boolean playing) {
            super(position, playing);
            getExtras().put("seek", "1");
        }
    }

    public static class PauseEvent extends BaseEvent {
        public static final PauseEvent INSTANCE = new PauseEvent("0");

        public PauseEvent(String reason) {
            super("player.player.pause.0.player", "pause_reason", reason);
        }
    }

    public static final class PauseEvents {
        public static final PauseEvent SEND_DANMAKU = new PauseEvent("1");

        private PauseEvents() {
        }
    }

    public static final class PlayerPause extends BaseEvent {
        public static final PlayerPause INSTANCE = new PlayerPause();

        private PlayerPause() {
            super("player.player.player-pause.0.player");
        }
    }

    public static final class PlayEvent extends BaseEvent {
        public static final PlayEvent INSTANCE = new PlayEvent();

        private PlayEvent() {
            super("player.player.play.0.player");
        }
    }

    public static final class FirstStartEvent extends BaseEvent {
        public static final FirstStartEvent INSTANCE = new FirstStartEvent();

        private FirstStartEvent() {
            super("player.player.first-start.0.player");
        }
    }

    public static final class SpeedRequestEvent extends BaseEvent {
        public static final SpeedRequestEvent INSTANCE = new SpeedRequestEvent();

        private SpeedRequestEvent() {
            super("player.player.speed.0.player");
        }
    }
}
