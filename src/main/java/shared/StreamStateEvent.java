package shared;

/**
 * The streamer's microphone was muted or unmuted (posted on the default EventBus by the pusher).
 */
public class StreamStateEvent {
    public final boolean muted;

    public StreamStateEvent(boolean muted) {
        this.muted = muted;
    }
}
