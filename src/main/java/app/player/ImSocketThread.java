/*
 * A socket client that writes framed MsgBody packets. sendBody encodes the body with PackEncoder
 * and writes it to the connected Netty channel. It returns whether the write was handed to the
 * channel.
 */
package app.player;

import com.bilibili.bplus.im.protobuf.MsgBody;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.SimpleChannelHandler;

public class ImSocketThread extends SocketClient<MsgBody> {

    ImSocketThread(ConnectionConfig config, SimpleChannelHandler handler) {
        super(config, handler);
    }

    public boolean sendBody(MsgBody msgBody) {

        if (msgBody == null) {
            // A null body throws instead of returning false.
            throw new RuntimeException("request is null !!!");
        }
        PackEncoder packEncoder = new PackEncoder(msgBody);
        boolean result = false;
        if (packEncoder.getBuffer() != null && connectFuture != null && connectFuture.getChannel() != null) {
            Channel channel = connectFuture.getChannel();
            /** check whether write is blocked while last write operation. */
            boolean isChannelWritable = channel.isWritable();
            boolean isConnected = channel.isConnected();
            // Returns false without writing when the channel is not writable or not connected. A
            // true result only means the write was handed to the channel, not that it was
            // delivered.
            if (!isChannelWritable || !isConnected) {
                return result;
            }
            connectFuture.getChannel().write(packEncoder.getBuffer());
            result = true;
        }
        return result;
    }
}
