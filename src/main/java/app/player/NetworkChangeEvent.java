package app.player;

/**
 * The network's state changed (an event of the default EventBus): the state it left and the state
 * it is in.
 */
public class NetworkChangeEvent {
    public final int fromState;
    public final int toState;

    public NetworkChangeEvent(int fromState, int toState) {
        this.fromState = fromState;
        this.toState = toState;
    }
}
