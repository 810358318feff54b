/*
 * Runs a live danmaku connection on its own handler thread. Each step (open, hello, read, echo,
 * write, pause, resume, close) is a message that MessageHandler handles in turn, so all socket
 * work happens on that one looper. start() posts the first open, a successful connect posts hello,
 * and a sent hello starts the self-reposting read loop and the periodic echo. IO, state,
 * interrupt, JSON and address errors raised while handling a message lead to a reconnect with a
 * doubling delay. Subclasses supply the default port and write the enter-room and heartbeat
 * packets, while parsing is handed to the SocketChannelHandler passed in.
 */
package tv.danmaku.biliplayer.features.danmaku.socket;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.player.ErrorLogger2;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;

import org.json.JSONException;

import com.bilibili.commons.io.IoUtils;

import tv.danmaku.android.log.BLog;

abstract class DanmakuSocketThread extends HandlerThread implements Closeable {
    private final static int MSG_OPEN = 0x00000001;
    private final static int MSG_HELLO = 0x00000002;
    private final static int MSG_ECHO = 0x00000003;
    private final static int MSG_CONTINUE_READ = 0x00000004;
    private final static int MSG_WRITE = 0x00000005;
    private final static int MSG_PAUSE_SOCKET = 0x00000006;
    private final static int MSG_RESUME_SOCKET = 0x00000007;
    private final static int MSG_CLOSE_SOCKET = 0x00000008;
    /**
     * Delay in milliseconds used for a hello retry, for reopening or re-sending hello on resume,
     * and for the first echo after a resume.
     */
    private static final int ALIVE_THRESHOLD = 5000;// 重试延迟，5 秒

    /**
     * One selector serves every step. Registering the channel again with the same selector
     * replaces the interest set on the existing key instead of adding a new key.
     */
    private Selector selector;
    private SocketChannel channel;
    private SocketAddress address;
    private MessageHandler handler;

    private final String host;
    private final int port;
    /**
     * Filled by subclasses. sayHello and echo call clear() on these after each send, so both must
     * be non-null before those steps run.
     */
    protected ByteBuffer echoBuffer;
    protected ByteBuffer helloBuffer;
    protected ByteBuffer sendBuffer;

    /**
     * Doubles on each scheduled reconnect, up to 120000 ms. From 2000 it goes 4000, 8000, 16000,
     * 32000, 64000, and the next value of 128000 is capped to 120000. A successful hello resets it
     * to 2000.
     */
    private long reconnectDelay = 2 * 1000;// 第1次重连：4秒；第2次重连：8；。。。第n次重连：2^(n+1)
    private long readTimeout = 30 * 1000;
    private boolean helloSent;// false: channel open OR hello retry;
    // true: hello sent OR hello already sent, resume to read
    private boolean closed;
    /**
     * paused and closed together gate hello, read, echo and write through isActive. A successful
     * connect clears both.
     */
    private boolean paused;
    private SocketChannelHandler parser;
    private StateListener listener;

    /**
     * The thread name joins host, port, timeout and delay as text. An empty host falls back to a
     * built-in server name, and a port of 0 or less falls back to defaultPort(). defaultPort()
     * runs during this constructor, before subclass fields are set, so it must not rely on them.
     */
    public DanmakuSocketThread(SocketChannelHandler parser, String host, int port, long readTimeout, long reconnectDelay) throws IOException {
        super(host + port + readTimeout + reconnectDelay);
        this.parser = parser;
        this.host = TextUtils.isEmpty(host) ? "broadcast.chat.bilibili.com" : host;
        this.port = port <= 0 ? defaultPort() : port;
        selector = Selector.open();
    }

    public void setReadTimeout(long readTimeout) {
        if (readTimeout > 0) {
            this.readTimeout = readTimeout;
        }
    }

    /**
     * The handler needs the looper, which exists only after super.start(). close() and
     * requestPause() use the handler, so they must not be called before start().
     */
    @Override
    public void start() {
        super.start();
        handler = new MessageHandler(getLooper());
        handler.sendEmptyMessage(MSG_OPEN);
    }

    /**
     * The flags are set at once on the caller's thread so that queued steps return early. The real
     * release of the channel and the looper exit happen later on the handler thread.
     */
    @Override
    public void close() {
        closed = true;
        paused = true;
        cancelPending();

        handler.sendEmptyMessage(MSG_CLOSE_SOCKET);
    }

    public boolean isActive() {
        return !closed && !paused;
    }

    /**
     * Drops queued open, hello, read, echo and resume steps and queues a pause. A write already
     * queued still reaches sendPacket but returns early, because isActive is now false.
     */
    public void requestPause() {
        paused = true;
        cancelPending();
        handler.sendEmptyMessage(MSG_PAUSE_SOCKET);
    }

    /**
     * quitSafely (API 18+) lets messages that are already due finish first. Older releases fall
     * back to quit, which discards every pending message.
     */
    public void quitLooper() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getLooper().quitSafely();
            return;
        }

        getLooper().quit();
    }

    /**
     * handleMessage catches this exception, and scheduleReconnect then does nothing because
     * isInterrupted stays true. An interrupt therefore ends the reconnect cycle.
     */
    private void checkInterrupted() throws InterruptedException {
        if (isInterrupted()) {
            throw new InterruptedException("interrupted");
        }
    }

    protected void log(String msgFmt, Object... args) {

    }

    /**
     * Rewinds so the bytes from 0 to the limit are sent, wherever the encoder left the position.
     * The loop keeps calling write until nothing remains.
     */
    protected void writeFully(SocketChannel channel, ByteBuffer buffer) throws IOException {
        buffer.rewind();
        while (buffer.hasRemaining()) {
            // channel.write() may consume nothing if channel is non-blocking mode
            channel.write(buffer);
        }
    }

    /**
     * Skipped once the thread is interrupted. Otherwise it pauses, which clears queued steps, and
     * posts a delayed open. connect clears paused again when the connection succeeds.
     */
    private void scheduleReconnect() {
        if (!isInterrupted()) {
            reconnectDelay = Math.min(reconnectDelay * 2L, 2 * 60 * 1000L); // back-off, capped at 2 minutes
            BLog.wfmt(getTag(), "reconnect after %d seconds", reconnectDelay / 1000L);
            requestPause();
            handler.sendEmptyMessageDelayed(MSG_OPEN, reconnectDelay);
        }
    }

    /**
     * Write, pause and close messages are not removed here, so they still reach the handler.
     */
    private void cancelPending() {
        if (handler != null) {
            handler.removeMessages(MSG_OPEN);
            handler.removeMessages(MSG_HELLO);
            handler.removeMessages(MSG_CONTINUE_READ);
            handler.removeMessages(MSG_ECHO);
            handler.removeMessages(MSG_RESUME_SOCKET);
        }
    }

    /**
     * Runs on the handler thread for the close step. It also drops queued pauses, then closes the
     * channel and selector without throwing.
     */
    protected void releaseResources() {
        closed = true;
        paused = true;

        cancelPending();
        handler.removeMessages(MSG_PAUSE_SOCKET);
        if (channel != null) {
            IoUtils.closeQuietly(channel);
        }
        if (selector != null) {
            IoUtils.closeQuietly(selector);
        }
    }

    /**
     * Handler-side half of requestPause. It keeps paused set and drops any extra pause messages
     * still queued.
     */
    protected void pause() {
        paused = true;
        handler.removeMessages(MSG_PAUSE_SOCKET);
    }

    /**
     * Chooses where to restart from the connection state. Connected with hello sent resumes
     * reading after 100 ms and echo after 5 s. Connected without hello retries hello after 5 s.
     * Otherwise it reopens after 5 s.
     */
    protected void resumeSocket() {
        paused = false;
        handler.removeMessages(MSG_PAUSE_SOCKET);

        handler.removeMessages(MSG_RESUME_SOCKET);
        if (channel != null && channel.isConnected()) {
            if (helloSent) {
                log("onMsgResumeSocket: continue read");
                handler.sendEmptyMessageDelayed(MSG_CONTINUE_READ, 100L);// immediate continue-read
                handler.sendEmptyMessageDelayed(MSG_ECHO, (long) ALIVE_THRESHOLD);// delay echo
            } else {
                log("onMsgResumeSocket: hello");
                handler.sendEmptyMessageDelayed(MSG_HELLO, (long) ALIVE_THRESHOLD);// some delay
            }
        } else {
            log("onMsgResumeSocket: open");
            handler.sendEmptyMessageDelayed(MSG_OPEN, (long) ALIVE_THRESHOLD);// some delay
        }
    }

    protected void connect() throws IOException, InterruptedException {
        // A parser that reports itself closed stops the connection: this pauses without scheduling
        // a reconnect, so only a new open message starts it again.
        if (!parser.isOpen()) {
            BLog.wfmt(getTag(), "unable to recover from previous parse error");
            requestPause();
            return;
        }

        log("onMsgOpen: connect to chat server...");
        if (listener != null) {
            listener.onConnecting();
        }

        // A failed name lookup does not throw here. The address is left unresolved, and connect()
        // below throws instead.
        address = new InetSocketAddress(host, port);
        if (channel != null) {
            IoUtils.closeQuietly(channel);// release previous failed socketChannel
        }

        SocketChannel socketChannel = null;
        try {
            socketChannel = SocketChannel.open();
            socketChannel.configureBlocking(false);// NIO: Non-blocking mode
            socketChannel.connect(address);
        } catch (Throwable e) {// wrap UnresolvedAddressException and other runtime errors
            if (socketChannel != null) {
                IoUtils.closeQuietly(socketChannel);
            }
            throw new IOException(e);
        }

        channel = socketChannel;
        // In non-blocking mode connect() returns before the handshake ends. select() blocks with
        // no timeout until the channel can finish connecting. A refused connection makes
        // finishConnect throw, and handleMessage turns that into a reconnect.
        SelectionKey key = channel.register(selector, SelectionKey.OP_CONNECT);
        selector.select();
        checkInterrupted();
        if (channel.finishConnect()) {
            log("onMsgOpen: connected");
            paused = false;
            closed = false;
            if (listener != null) {
                listener.onConnected();
            }
            handler.sendEmptyMessage(MSG_HELLO);
        } else {
            log("onMsgOpen: not writable(%d), reconnect...", key.readyOps());
            scheduleReconnect();// remove all pending msg and retry later
        }
    }

    protected void sayHello() throws IOException, InterruptedException, JSONException {
        handler.removeMessages(MSG_HELLO);

        if (!isActive()) {
            return;// if paused or failed, drop it
        }

        if (listener != null) {
            listener.onHelloSending();
        }

        // Waits with no timeout until the channel is writable, then lets the subclass write the
        // enter-room packet.
        SelectionKey key = channel.register(selector, SelectionKey.OP_WRITE);
        selector.select();
        checkInterrupted();
        if (key.isWritable()) {
            sendEnterRoom(channel, helloBuffer);
            helloBuffer.clear();
            log("onMsgHello: hello!");
            if (listener != null) {
                listener.onHelloSent();
            }
            // With this set, a later resume goes straight back to reading instead of repeating
            // hello.
            helloSent = true;
            reconnectDelay = 2000L;// hello connected, restore delay time to initial

            // Starts the two repeating loops: read reposts itself after each pass, and echo
            // reposts itself every readTimeout.
            handler.sendEmptyMessage(MSG_CONTINUE_READ);
            handler.sendEmptyMessage(MSG_ECHO);
        } else {
            log("onMsgHello: not writable, retry hello");
            handler.sendEmptyMessageDelayed(MSG_HELLO, (long) ALIVE_THRESHOLD);// some delay
        }
    }

    protected void continueRead() throws InterruptedException {
        handler.removeMessages(MSG_CONTINUE_READ);

        if (!isActive()) {
            return;// un-reentry cases like hello-failed; paused by user; closed by user
        }

        try {
            SelectionKey key = channel.register(selector, SelectionKey.OP_READ);
            // Waits up to readTimeout (30000 ms by default) for data. A timeout with nothing to
            // read only logs, then falls through to the repost.
            selector.select(readTimeout);
            checkInterrupted();
            if (key.isReadable()) {
                log("onMsgContinueRead: parse...");
                parser.readPacket(selector, channel);
            } else {
                log("onMsgContinueRead: not readable");
            }
            checkInterrupted();
            // Reposting with zero delay, instead of looping in place, returns to the looper so
            // queued echo, write, pause and close messages run between reads.
            handler.sendEmptyMessageDelayed(MSG_CONTINUE_READ, 0);
        } catch (IllegalStateException e) {// thread not running
            ErrorLogger2.report(e);
            scheduleReconnect();
        } catch (IOException e) {
            ErrorLogger2.report(e);
                scheduleReconnect();
        }
    }

    protected void sendPacket(SocketPacket packet) throws IOException, InterruptedException {
        if (packet == null || !isActive()) {
            return;// if paused or failed, drop it
        }

        SelectionKey key = channel.register(selector, SelectionKey.OP_WRITE);
        // Waits at most 3 s for the channel to become writable. If it is still not writable, the
        // packet is dropped and not retried.
        selector.select(3000L);
        checkInterrupted();
        if (key.isWritable()) {
            // Allocated once with 65535 bytes and reused. Its limit is set to the packet length,
            // so each packet must fit in that capacity.
            if (sendBuffer == null) sendBuffer = ByteBuffer.allocate(0xffff);
            sendBuffer.clear();
            sendBuffer.limit(packet.packetLength());
            packet.encode(sendBuffer);
            writeFully(channel, sendBuffer);
            log("onMsgWrite: write...");
        } else {
            log("onMsgWrite: not writable");
        }
        checkInterrupted();
    }

    protected void echo() throws IOException, InterruptedException, JSONException {
        handler.removeMessages(MSG_ECHO);

        if (!isActive()) {
            return;// if paused or failed
        }

        SelectionKey key = channel.register(selector, SelectionKey.OP_WRITE);
        selector.select(1000L);
        checkInterrupted();
        if (key.isWritable()) {
            sendHeartbeat(channel, echoBuffer);
            echoBuffer.clear();
            log("onMsgEcho: echo...");
        } else {
            log("onMsgEcho: not writable");
        }
        checkInterrupted();
        // Whether or not this heartbeat was sent, the next one is queued readTimeout later, 30000
        // ms by default. A single failed select only skips one beat.
        handler.sendEmptyMessageDelayed(MSG_ECHO, readTimeout);
    }

    protected String getTag() {
        return getClass().getSimpleName();
    }

    protected abstract int defaultPort();

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Progress callbacks, called on the socket thread in the order connecting, connected, hello
     * sending, hello sent.
     */
    public interface StateListener {
        void onConnecting();

        void onConnected();

        void onHelloSending();

        void onHelloSent();

    }

    /**
     * Implementations write a packet to the channel using the given buffer, which the caller
     * clears afterwards.
     */
    protected abstract void sendHeartbeat(SocketChannel channel, ByteBuffer buffer) throws IOException, JSONException;

    protected abstract void sendEnterRoom(SocketChannel channel, ByteBuffer buffer) throws IOException, JSONException;

    /**
     * 在线程内依次处理各个 socket 消息，出错时安排重连
     */
    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case MSG_OPEN:
                        DanmakuSocketThread.this.connect();
                        break;

                    case MSG_HELLO:
                        DanmakuSocketThread.this.sayHello();
                        break;

                    case MSG_ECHO:
                        DanmakuSocketThread.this.echo();
                        break;

                    case MSG_CONTINUE_READ:
                        DanmakuSocketThread.this.continueRead();
                        break;

                    case MSG_PAUSE_SOCKET:
                        DanmakuSocketThread.this.pause();
                        break;

                    case MSG_RESUME_SOCKET:
                        DanmakuSocketThread.this.resumeSocket();
                        break;

                    // Release runs before quitting, so the channel and selector are closed on this
                    // thread before the looper stops.
                    case MSG_CLOSE_SOCKET:
                        DanmakuSocketThread.this.releaseResources();
                        DanmakuSocketThread.this.quitLooper();
                        break;

                    case MSG_WRITE:
                        DanmakuSocketThread.this.sendPacket((SocketPacket) msg.obj);
                        break;
                }
            } catch (UnresolvedAddressException | IllegalStateException | IOException | InterruptedException | JSONException e) {
                ErrorLogger2.report(e);
                scheduleReconnect();
            }
        }
    }

    /**
     * A packet that writes itself into a ByteBuffer. sendPacket uses packetLength as the buffer
     * limit, so it must equal the number of bytes encode writes.
     */
    interface SocketPacket {
        void encode(ByteBuffer buffer);

        int packetLength();
    }
}
