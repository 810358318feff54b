package app.player;

/**
 * Where a socket client connects: the IM server's host and port.
 */
public class ConnectionConfig {
    public final String host;
    public final int port;

    public ConnectionConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
