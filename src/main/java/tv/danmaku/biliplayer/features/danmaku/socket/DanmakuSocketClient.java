/*
 * Builds and writes the outgoing enter-room and heartbeat packets for a danmaku room. Both go
 * through buildPacket, which lays down the same 16-byte header that BasePacketReader parses (total
 * length, header length 16, a zero short, opcode, a zero int) followed by a UTF-8 JSON body with
 * the room, video, user and source ids. Only the opcode differs: 0x07 to enter and 0x02 for
 * heartbeat.
 */
package tv.danmaku.biliplayer.features.danmaku.socket;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import org.json.JSONException;
import org.json.JSONObject;

class DanmakuSocketClient extends DanmakuSocketThread
{
	private RoomJoinParams params;
	public DanmakuSocketClient(SocketChannelHandler handler, String host, int port, long readTimeout, @NonNull RoomJoinParams params) throws IOException
	{
		super(handler, host, port, params.roomId, params.userId);
		this.params = params;
		setReadTimeout(readTimeout);
		// Each packet is built in one of these 4 KB buffers, so the JSON body must fit in 4096
		// minus the 16 header bytes.
		helloBuffer = ByteBuffer.allocate(1024 * 4);
		echoBuffer = ByteBuffer.allocate(1024 * 4);
	}
	
	@Override
	protected int defaultPort()
	{
		return 4080;
	}

	@Override
	protected void sendEnterRoom(SocketChannel channel, ByteBuffer buffer) throws IOException, JSONException
	{
		int opcode = 0x07;
		buffer = buildPacket(buffer, opcode);
		writeFully(channel, buffer);
	}

	@Override
	protected void sendHeartbeat(SocketChannel channel, ByteBuffer buffer) throws IOException, JSONException 
	{
		int opcode = 0x02;
		buffer = buildPacket(buffer, opcode);
		writeFully(channel, buffer);
	}
	
	private ByteBuffer buildPacket(ByteBuffer buffer, int opcode) throws JSONException, UnsupportedEncodingException
	{
		buffer.clear();
		if (params != null)
		{
			long roomId = params.roomId;
			long uid = params.userId;
			int from = params.source;
			long aid = params.avId;
			
			JSONObject jso = new JSONObject();
			jso.put("roomid", roomId);
			jso.put("aid", aid);
			jso.put("uid", uid);
			jso.put("from", from);
	
			byte[] hello = jso.toString().getBytes("UTF-8");
			// The limit is set to the exact packet size: a 60-byte JSON body gives packetLength
			// 76, and the puts then fill positions 0 through 75.
			int packetLength = 16 + hello.length;
			buffer.limit(packetLength);
			buffer.putInt(packetLength);
			buffer.putShort((short) 16);
			buffer.putShort((short) 0);
			buffer.putInt(opcode);
			buffer.putInt(0);
			buffer.put(hello);
		}
		return buffer;
	}
}
