package app.player;

/** Posted on the event bus when the network comes or goes: connected says which. */
public class NetworkStateEvent {
    public final boolean connected;

    public NetworkStateEvent(boolean connected) {
        this.connected = connected;
    }
}
