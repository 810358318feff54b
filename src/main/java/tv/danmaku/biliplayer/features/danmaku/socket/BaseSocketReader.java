/*
 * Shared base for socket readers. It reuses one 65535-byte buffer across reads and reports an
 * enabled flag through isOpen, which the socket thread checks before each connect.
 */
package tv.danmaku.biliplayer.features.danmaku.socket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * 实时弹幕通用读取数据处理
 */
abstract class BaseSocketReader implements SocketChannelHandler {
    protected boolean enabled = true;
    protected ByteBuffer buffer;

    public BaseSocketReader() {
        buffer = ByteBuffer.allocate(0xffff);// 65535 决定了拉取新的 Packet 最大字节数
    }

    /**
     * Caps the read at length bytes by moving the buffer limit and returns the count read, which
     * can be 0 on a non-blocking channel. A length above capacity reads nothing and returns 0. End
     * of stream (-1) becomes an IOException so the caller reconnects.
     */
    protected int readChannel(SocketChannel channel, int length) throws IOException {
        try {
            int offset;
            if (length > buffer.capacity()) {
                offset = 0;
            } else {
                buffer.limit(length);
                offset = channel.read(buffer);
                if (offset < 0) throw new IOException("Connection lost: socketChannel.read() < 0");
            }

            return offset;
        } catch (IOException e) {
            throw new IOException(e);
        }
    }

    protected void log(String msgFmt, Object... args) {
    }

    @Override
    public boolean isOpen() {
        return enabled;
    }
}
