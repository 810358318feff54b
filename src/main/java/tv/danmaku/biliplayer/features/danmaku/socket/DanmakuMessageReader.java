/*
 * Turns packets parsed by BasePacketReader into strings and online counts for a MessageCallback.
 * The base readPacket runs first and calls one of the handle methods, which append to the queues
 * held here. This override then drains the danmaku, welcome, command and online queues in that
 * order, logging each entry and passing it to the callback if one is set. The callback is read
 * once per readPacket call, so a setListener change takes effect on the next packet.
 */
package tv.danmaku.biliplayer.features.danmaku.socket;

import android.text.TextUtils;

import app.player.ErrorLogger2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

class DanmakuMessageReader extends BasePacketReader 
{

	private MessageCallback callback;
	protected LinkedList<String> welcomeQueue = new LinkedList<>();
	protected LinkedList<String> commandQueue = new LinkedList<>();
	/**
	 * Holds online counts newest first, because handleOnline pushes at the head.
	 */
	protected LinkedList<Integer> onlineQueue = new LinkedList<>();
	protected LinkedList<String> danmakuQueue = new LinkedList<>();

	public String pollWelcome()
	{
		return pollFirstNonNull(welcomeQueue);
	}

	public String pollCommand()
	{
		return pollFirstNonNull(commandQueue);
	}

	/**
	 * Returns the newest online count and drops the rest: after pushes of 10 then 12 the queue is
	 * [12, 10], so 12 comes back and 10 is discarded.
	 */
	public Integer pollOnline()
	{
		Integer ret = pollFirstNonNull(onlineQueue);
		onlineQueue.clear();
        return ret;
	}

	protected String pollDanmaku() 
	{
		return pollFirstNonNull(danmakuQueue);
	}

	/**
	 * Skips null entries; null comes back only once the queue is empty, so callers use it as the
	 * end marker.
	 */
	protected  <T> T pollFirstNonNull(LinkedList<T> queue) 
	{
		while (!queue.isEmpty()) 
		{
			T ret = queue.pollFirst();
			if (ret != null)
			{
				return ret;
			}
		}
		return null;
	}

	public void setListener(MessageCallback l)
	{
		callback = l;
	}

	@Override
    public void readPacket(Selector s, SocketChannel channel) throws IOException
    {
		// Reads and dispatches at most one packet into the queues before draining them; if the
		// packet is still incomplete the queues may be empty and the loops end at once.
		super.readPacket(s, channel);
		MessageCallback l = callback;
		while (true)
		{
			// read danmaku
			String msg = pollDanmaku();
			// An empty string also ends the loop, so entries behind it wait for the next
			// readPacket call.
			if(TextUtils.isEmpty(msg))
			{
				break;
			}
			
			log("onMsgContinueRead: receiving danmaku: %s", msg);
			if (l != null)
			{
				l.onDanmaku(msg);
			}
		}
		while (true) // Until empty
		{
			// read welcome
			String msg = pollWelcome();
			if(TextUtils.isEmpty(msg))
			{
				break;
			}
			
			log("onMsgContinueRead: receiving welcome: %s", msg);
			if (l != null)
			{
				l.onWelcome(msg);
			}
		}

		while (true)
		{
			//read command
			String msg = pollCommand();
			if(TextUtils.isEmpty(msg))
			{
				break;
			}
			
			log("onMsgContinueRead: receiving command: %s", msg);
			if (l != null)
			{
				l.onCommand(msg);
			}
		}
		
		// pollOnline empties its queue, so this loop delivers at most one count per call.
		while (true)
		{
			// Read online
			Integer online = pollOnline();
			if(online == null)
			{
				break;
			}
			
			log("onMsgContinueRead: receiving online: %s", online);
			if (l != null)
			{
				l.onOnline(online.intValue());
			}
		}
    }
	@Override
	protected void handleHeartbeat() 
	{
	}

	@Override
	protected void handleOnline(ByteBuffer buffer)
	{
		try
		{
			// Reads the first four body bytes; the base reader leaves the position at offset 16,
			// just past the header.
			int online = buffer.getInt();
			onlineQueue.push(online);
		}
		catch (Exception e)
		{
			ErrorLogger2.log(e);
		}
		
	}

	@Override
	protected void handleMessage(ByteBuffer buffer, int bodyLength)
	{
		// text command
		try
		{
			// Decodes exactly bodyLength bytes of the backing array from the body start, which
			// needs an array-backed buffer; every message is logged, but only text not starting
			// with an opening brace is queued as a command.
			String command = new String(buffer.array(), buffer.position(), bodyLength, "UTF-8");
			if (!command.startsWith("{"))
			{
				commandQueue.addLast(command);
			}
			log("COMMAND: %s", command);
		}
		catch (UnsupportedEncodingException e) 
		{
			ErrorLogger2.log(e);
		}
		
	}

	public static interface MessageCallback
	{
		void onWelcome(String msg);
		void onCommand(String msg);
		void onOnline(int online);
		void onDanmaku(String content);
	}
}
