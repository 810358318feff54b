package app.player;

/**
 * Carries the streaming engine's events to the one listener that is set (the streaming service),
 * on the thread that posts them. Events posted while no listener is set are dropped.
 */
public class EventBus5 {
    private static final EventBus5 INSTANCE = new EventBus5();

    private volatile Listener listener;

    public static EventBus5 getInstance() {
        return INSTANCE;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void post(EventMessage message) {
        Listener current = listener;
        if (current != null) {
            current.onStreamingEvent(message);
        }
    }

    public interface Listener {
        void onStreamingEvent(EventMessage message);
    }
}
