/*
 * Callbacks a socket connection reports to: each complete received packet, a successful connect,
 * an error, a disconnect, and a close.
 */
package app.player;

import org.jboss.netty.channel.ExceptionEvent;

public interface ConnectionListener {
    void onPackReceived(byte[] bytes);

    void onConnected();

    void onError(ExceptionEvent exception);

    void onDisconnected();

    void onClosed();
}
