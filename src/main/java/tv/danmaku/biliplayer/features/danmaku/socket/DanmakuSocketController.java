/*
 * Owns one DanmakuSocketClient and the DanmakuMessageReader it reads into. connect builds both,
 * with a callback whose methods do nothing, registers this object for the client's state events
 * and starts the client thread. disconnect pauses and closes the client, detaches it and drops the
 * client, reader and listener references so a later connect builds a fresh pair.
 */
package tv.danmaku.biliplayer.features.danmaku.socket;

import java.io.IOException;

class DanmakuSocketController implements DanmakuSocketThread.StateListener 
{
	private boolean connected;

	private DanmakuMessageReader reader;

	private DanmakuSocketClient client;

	private ControllerListener listener;

	public void connect(RoomJoinParams params, String firstAddr, int port, long timeout)
	{
		// Repeated connect calls are ignored while a client exists; if the client constructor
		// throws, the exception is dropped, client stays null and connected is not set.
		if (client == null)
		{
			try
			{
				reader = new DanmakuMessageReader();
				{
					reader.setListener(new DanmakuMessageReader.MessageCallback() {
						@Override
						public void onDanmaku(String danmaku) {}
						
						@Override
						public void onCommand(String command) {}
						
						@Override
						public void onWelcome(String welcome) {}
						
						@Override
						public void onOnline(int online) {}
					});
				}
				client = new DanmakuSocketClient(reader, firstAddr, port, timeout, params);
				client.setListener(this);
				client.start();
				setConnected(true);
			}
			catch (NumberFormatException e)
			{
			}
			catch (IOException e)
			{
			}
		}
	}
	

	public void disconnect() 
	{
		setConnected(false);
		if (client != null)
		{
			// request pause
			client.requestPause();
           
			client.close();
			client.setListener(null);
			client = null;
		}
		reader = null;
		listener = null;
	}

	private void setConnected(boolean value)
	{
		connected = value;
	}

	public void setListener(ControllerListener l)
	{
		listener = l;
	}

	@Override
	public void onConnecting()
	{

	}

	@Override
	public void onConnected()
	{

	}
	
	@Override
	public void onHelloSending()
	{

	}

	@Override
	public void onHelloSent() 
	{

	}

	public static interface ControllerListener
	{

	}

}
