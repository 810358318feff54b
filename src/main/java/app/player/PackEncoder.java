/*
 * Frames a MsgBody for the wire. A MsgHead carrying the body's encoded length and a crc of 0 is
 * written first, then the body bytes, into one Netty buffer sized to hold both.
 */
package app.player;

import com.bilibili.bplus.im.protobuf.MsgBody;
import com.bilibili.bplus.im.protobuf.MsgHead;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

public class PackEncoder {
    private final ImLogger logger = ImLogger.getLogger(this);
    private ChannelBuffer buffer;

    public PackEncoder(MsgBody msgBody) {
        // len is the body's byte count, which the receiver reads to know how many bytes follow the
        // header.
        MsgHead head = new MsgHead.Builder()
                .len(msgBody.encode().length)
                .crc(0)
                .build();
        buffer = ChannelBuffers.buffer(head.encode().length + msgBody.encode().length);
        logger.info("MsgBody head size:" + head.encode().length + "  MsgBody body size:" + msgBody.encode().length);
        // The header must precede the body, because the reader decodes the header first to find
        // the body's size.
        buffer.writeBytes(head.encode());
        buffer.writeBytes(msgBody.encode());
    }

    public ChannelBuffer getBuffer() {
        return buffer;
    }
}
