package tv.danmaku.biliplayer.features.danmaku.socket;

import android.support.annotation.CallSuper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * Parses one framed packet per call: a 16-byte header (4-byte total length, 2-byte header length,
 * opcode at offset 8), then the body.
 */
abstract class BasePacketReader extends BaseSocketReader
{
	@Override
	@CallSuper
	public void readPacket(Selector selector, SocketChannel channel) throws IOException
	{
		buffer.clear();
		final int first = 16;
		int read = readChannel(channel, first);
		if (read < first)
		{
			return;
		}
		buffer.flip();

		// packet total length
		int packetLength = buffer.getInt();
		// should be 0x0010
		short headerLength = buffer.getShort();
		// Anything but a 16-byte header, or a total length that does not fit the buffer, is
		// dropped without dispatch.
		if ((headerLength == 0x0010 && packetLength >= headerLength && packetLength <= buffer.capacity()))
		{
			buffer.position(8);
			// operation code
			int typeFlag = buffer.getInt();
			// skip the rest of the header
			buffer.position(16);

			// For example, packetLength 20 gives a 4-byte body, and packetLength 16 gives an empty
			// body with no second read.
			final int bodyLength = packetLength - headerLength;
			if (bodyLength > 0)
			{
				// still having data to read
				read = readChannel(channel, packetLength);
				// If fewer than bodyLength bytes arrived, nothing is dispatched for this packet.
				if (read < bodyLength)
				{
					return;
				}
				buffer.position(16);
			}
			
		
			switch (typeFlag)
			{
				case 0x08:
					handleHeartbeat();
					break;
				case 0x03:
					handleOnline(buffer);
					break;
				case 0x05:
					handleMessage(buffer, bodyLength);
					break;
				default:
					log("UNKNOWN");
			}

			buffer.clear();
		}
	}

	protected abstract void handleHeartbeat();

	protected abstract void handleOnline(ByteBuffer buffer);

	protected abstract void handleMessage(ByteBuffer buffer, int bodyLength);

}
