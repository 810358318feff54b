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
	// bytes of an unfinished packet still kept in buffer between calls, and the channel they came from
	private int held;
	private SocketChannel heldChannel;

	@Override
	@CallSuper
	public void readPacket(Selector selector, SocketChannel channel) throws IOException
	{
		if (held == 0 || channel != heldChannel)
		{
			buffer.clear();
			held = 0;
		}
		heldChannel = channel;
		final int first = 16;
		int read = held < first ? readChannel(channel, first) : 0;
		held = buffer.position();
		if (held < first)
		{
			return;
		}
		buffer.flip();
		held = 0;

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
				buffer.position(buffer.limit());
				read = readChannel(channel, packetLength);
				// Until the whole body has arrived, its bytes are kept and nothing is dispatched.
				if (buffer.position() < packetLength)
				{
					held = buffer.position();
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
