package app.player;

/**
 * Whether every event goes out at once: while an upload redirect is set (a debugging session),
 * events are realtime and the reporter's own statistics are left out.
 */
public final class FeatureSwitch {
    private static final FeatureSwitch INSTANCE = new FeatureSwitch();

    private volatile boolean realtime;

    private FeatureSwitch() {
    }

    public static FeatureSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isRealtime() {
        return realtime;
    }

    /** Reads the switch again from the redirect now in force. */
    public void refresh() {
        realtime = EventConsumer.getRedirectConfig() != null;
    }
}
