/*
 * Lets the socket thread hand a readable channel to a packet reader and ask whether that reader is
 * still open.
 */
package tv.danmaku.biliplayer.features.danmaku.socket;

import java.io.IOException;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

interface SocketChannelHandler
{
	void readPacket(Selector selector, SocketChannel channel) throws IOException;

	boolean isOpen();
}
