package app.player;

import com.bilibili.norraria.danmaku.beans.CommandResponse;
import com.bilibili.norraria.danmaku.sockets.SocketEventListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.android.log.BLog;

/**
 * One live room's danmaku connection. connect opens the socket on its own thread, joins the room
 * (operation 7 with the room, the viewer and the token), sends a heartbeat (2) every 30 seconds
 * and reads the server's packets through PacketDecoder: the join's answer (8), the room's
 * popularity (3) and the command messages (5), which go to each registered handler whose @Command
 * names their cmd and then to the listener.
 */
public class DanmuSocket implements SocketEventListener {
    private static final int HEADER_LENGTH = 16;
    private static final long HEARTBEAT_MILLIS = 30000L;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String label;
    /** The handlers of each command, as their @Command names them, in the order they were registered. */
    private final Map<String, List<DanmuListener>> handlers = new ConcurrentHashMap<>();
    private volatile LiveSocketListener listener;
    private volatile SocketChannel channel;
    private Thread readThread;

    public DanmuSocket(String label) {
        this.label = label;
    }

    public void registerHandler(DanmuListener handler) {
        Command command = handler.getClass().getAnnotation(Command.class);
        if (command == null) return;
        for (String name : command.value()) {
            handlers.computeIfAbsent(name, key -> new CopyOnWriteArrayList<>()).add(handler);
        }
    }

    public void setListener(LiveSocketListener listener) {
        this.listener = listener;
    }

    /**
     * Drops a connection that is still open and connects again.
     */
    public synchronized void connect(final long roomId, final long uid, final String host, final int port, final String token) {
        close();
        readThread = new Thread(() -> run(roomId, uid, host, port, token), "DanmuSocket-" + label);
        readThread.start();
    }

    public synchronized void release() {
        listener = null;
        handlers.clear();
        close();
    }

    private void close() {
        SocketChannel current = channel;
        channel = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException ignored) {
            }
        }
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
    }

    private void run(long roomId, long uid, String host, int port, String token) {
        SocketChannel socket = null;
        try {
            socket = SocketChannel.open(new InetSocketAddress(host, port));
            synchronized (this) {
                if (readThread != Thread.currentThread()) return;
                channel = socket;
            }
            JSONObject join = new JSONObject();
            join.put("roomid", roomId);
            join.put("uid", uid);
            join.put("protover", 1);
            join.put("token", token == null ? "" : token);
            write(socket, 7, join.toString());
            PacketDecoder decoder = new PacketDecoder();
            decoder.onMessage(this);
            long lastHeartbeat = 0;
            socket.configureBlocking(false);
            while (channel == socket) {
                long now = System.currentTimeMillis();
                if (now - lastHeartbeat >= HEARTBEAT_MILLIS) {
                    write(socket, 2, "");
                    lastHeartbeat = now;
                }
                decoder.onConnected(socket);
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            // released or connected again
        } catch (Exception e) {
            BLog.w("live_socket", label + " danmu socket failed: " + e);
            LiveSocketListener current = listener;
            if (channel == socket && current != null && isCurrent()) {
                current.onError(-1, e.getMessage());
            }
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private synchronized boolean isCurrent() {
        return readThread == Thread.currentThread();
    }

    private static void write(SocketChannel socket, int operation, String body) throws IOException {
        byte[] data = body.getBytes(UTF_8);
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + data.length);
        buffer.putInt(HEADER_LENGTH + data.length).putShort((short) HEADER_LENGTH).putShort((short) 1)
                .putInt(operation).putInt(1).put(data);
        buffer.flip();
        while (buffer.hasRemaining()) {
            socket.write(buffer);
        }
    }

    @Override
    public void onConnected() {
        LiveSocketListener current = listener;
        if (current != null) current.onConnected();
    }

    @Override
    public void onDisconnected() {
        LiveSocketListener current = listener;
        if (current != null) current.onDisconnected();
    }

    /**
     * A text message that is not a command.
     */
    @Override
    public void onMessage(String message) {
        BLog.d("live_socket", label + " message: " + message);
    }

    /**
     * The room's popularity, from the heartbeat's answer.
     */
    @Override
    public void onError(int count) {
        LiveSocketListener current = listener;
        if (current != null) current.onPopularityChanged(count);
    }

    /**
     * A command message (JSON with its "cmd").
     */
    @Override
    public void sendMessage(String message) {
        JSONObject json;
        try {
            json = new JSONObject(message);
        } catch (JSONException e) {
            BLog.w("live_socket", label + " bad command: " + message);
            return;
        }
        String cmd = json.optString("cmd");
        for (DanmuListener handler : handlers.getOrDefault(cmd, Collections.emptyList())) {
            handler.onMessageReceived(cmd, json, null);
        }
        LiveSocketListener current = listener;
        if (current != null) current.onCommand(new CommandResponse(cmd, message));
    }
}
