package app.player;

import java.util.ArrayList;
import java.util.List;

/**
 * The streamer's danmaku connection to its room: a DanmuSocket that can be paused (the connection
 * closed, its handlers and listener kept) and resumed (connected again to the last server).
 */
public class DanmakuClient {
    private final String label;
    private final List<DanmuListener> handlers = new ArrayList<>();
    private LiveSocketListener listener;
    private DanmuSocket socket;
    private String host;
    private int port;
    private long roomId;
    private long uid;
    private String token;
    private boolean connected;

    public DanmakuClient(String label) {
        this.label = label;
    }

    public void registerHandler(DanmuListener handler) {
        handlers.add(handler);
        if (socket != null) {
            socket.registerHandler(handler);
        }
    }

    public void setListener(LiveSocketListener listener) {
        this.listener = listener;
        if (socket != null) {
            socket.setListener(listener);
        }
    }

    public void connect(String host, int port, long roomId, long uid, String token) {
        this.host = host;
        this.port = port;
        this.roomId = roomId;
        this.uid = uid;
        this.token = token;
        open();
    }

    private void open() {
        close();
        socket = new DanmuSocket(label);
        for (DanmuListener handler : handlers) {
            socket.registerHandler(handler);
        }
        socket.setListener(listener);
        socket.connect(roomId, uid, host, port, token);
        connected = true;
    }

    private void close() {
        if (socket != null) {
            socket.release();
            socket = null;
        }
    }

    /** Closes the connection; resume connects again. */
    public void pause() {
        close();
    }

    /** Connects again to the last server, if there was one. */
    public void resume() {
        if (connected && socket == null) {
            open();
        }
    }

    public void release() {
        close();
        connected = false;
    }
}
