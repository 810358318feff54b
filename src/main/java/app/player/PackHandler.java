/*
 * Reassembles packets from the TCP byte stream and hands each complete packet to a
 * ConnectionListener. Incoming Netty buffers are appended to a pending byte array. readPack cuts
 * whole packets (a 10-byte header plus the len bytes it names) from the front until none is
 * complete. Partial data waits for the next message, and connect or disconnect discards it. An
 * undecodable header or a bad length closes the socket with reason -1 and drops the pending bytes.
 */
package app.player;

import com.bilibili.bplus.im.protobuf.MsgHead;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.MessageEvent;

class PackHandler extends ListenerChannelHandler<ConnectionListener> {
    /**
     * Bytes received but not yet consumed as a packet; null when there are none.
     */
    private byte[] buffer;

    public PackHandler(ConnectionListener listener) {
        super(listener);
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        // Stale bytes from a previous connection would otherwise be read as the start of the new
        // stream.
        clearBuffer();
        super.channelConnected(ctx, e);
    }

    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        clearBuffer();
        super.channelDisconnected(ctx, e);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        super.messageReceived(ctx, e);
        ChannelBuffer channelBuffer = (ChannelBuffer) e.getMessage();
        buffer = appendBuffer(buffer, channelBuffer);
        // One read can carry several packets, so the loop drains them all and stops when readPack
        // returns null (incomplete data or an error).
        while (true) {
            logger.info("messageReceived while(){}");
            byte[] bytes = readPack();
            if (bytes != null) {
                logger.info("onReceivePack size:" + bytes.length);
                listener.onPackReceived(bytes);
            } else {
                break;
            }
        }
    }

    /**
     * Covers three cases. With fewer bytes than header plus body, it returns null and keeps the
     * data. With exactly that many, it returns the whole array and empties the buffer. With more,
     * it returns a copy of the first packet and keeps the rest. For example, len 20 with 45 bytes
     * returns the first 30 and keeps 15.
     */
    protected byte[] readPack() throws Exception {
        if (buffer == null) {
            clearBuffer();
            return null;
        }
        byte[] pack = null;
        final ImLogger logger = this.logger;
        MsgHead head = null;
        final int length = buffer.length;
        if (length < 10) {
            // 收到的消息还没有固定的msghead的十个字节长
            logger.info("半包a len=" + length);
            pack = null;
        } else {
            // 去掉固定十字节的消息头长度来解析消息体内容长度。
            try {
                head = MsgHead.ADAPTER.decode(copyRange(buffer, 0, 10));
            } catch (Exception e) {
                ErrorReporter2.report(e);
            }
            if (head == null) {
                logger.info("head == null");
                ImSocketManager.getInstance().close(-1);
                clearBuffer();
                return null;
            }
            final int guessLen = head.len;
            logger.info("guess body len=" + guessLen);
            // This bound keeps guessLen + 10 from overflowing int in the comparisons below.
            if (guessLen < 0 || guessLen > Integer.MAX_VALUE - 10) {
                logger.info("invalid body len=" + guessLen);
                ImSocketManager.getInstance().close(-1);
                clearBuffer();
                return null;
            }
            if (length < guessLen + 10) {
                logger.info("半包b len=" + length);
                pack = null;
            } else if (length > guessLen + 10) {
                logger.info("粘包a len=" + length);
                pack = copyPrefix(buffer, guessLen + 10);
                buffer = dropPrefix(buffer, guessLen + 10);
            } else {
                logger.info("正常 len=" + length);
                // The array is handed over without copying, and the buffer is cleared so it is not
                // reused.
                pack = buffer;
                buffer = null;
            }
        }
        return pack;

    }

    /**
     * The first chunk's backing array is used directly. Later chunks go into a new array sized to
     * the existing length plus the readable bytes.
     */
    private byte[] appendBuffer(byte[] existed, ChannelBuffer channelBuffer) {
        byte[] merge;
        if (existed == null) {
            merge = channelBuffer.array();
        } else {
            byte[] toAdd = channelBuffer.array();
            merge = new byte[existed.length + channelBuffer.readableBytes()];
            System.arraycopy(existed, 0, merge, 0, existed.length);
            System.arraycopy(toAdd, 0, merge, existed.length, channelBuffer.readableBytes());
        }
        return merge;
    }

    private byte[] copyRange(byte[] original, int start, int len) {
        byte[] dst = null;
        if (original == null) {

        } else {
            dst = new byte[len];
            System.arraycopy(original, start, dst, 0, len);
        }
        return dst;
    }

    private byte[] copyPrefix(byte[] original, int len) {
        return copyRange(original, 0, len);
    }

    /**
     * Keeps the bytes after the first len, which are the start of the next packet.
     */
    private byte[] dropPrefix(byte[] original, int len) {
        return copyRange(original, len, original.length - len);
    }

    private void clearBuffer() {
        buffer = null;
    }
}
