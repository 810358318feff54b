package app.player;

import org.jboss.netty.channel.SimpleChannelHandler;

/**
 * A channel handler that hands the channel's events on to a listener of the connection, with its own log.
 */
public class ListenerChannelHandler<L> extends SimpleChannelHandler {
    protected final L listener;
    protected final ImLogger logger = ImLogger.getLogger(this);

    public ListenerChannelHandler(L listener) {
        this.listener = listener;
    }
}
