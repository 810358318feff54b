/*
 * Owns the one socket thread for the messaging connection and routes outgoing conveyors through a
 * send queue bound to that thread. connect first closes any previous thread, then starts a new one
 * whose PackHandler forwards incoming packets to the given listener. send queues a conveyor only
 * while connected; otherwise the conveyor fails at once with code -1001. The most recent close
 * reason and error code are kept for callers to read.
 */
package app.player;

import com.bilibili.base.BiliContext;
import com.bilibili.bplus.im.protobuf.conveyor.BasePBConveyor;
import com.bilibili.bplus.im.protobuf.conveyor.priority.SendPackListenerQueue;

import tv.danmaku.android.log.BLog;

public class ImSocketManager extends LoggableBase {
    private static ImSocketManager instance;
    private volatile ImSocketThread socketThread;
    private final static String logTag = "IM: " + ImSocketManager.class.getSimpleName();
    private volatile int lastErrorCode = 0;
    private final SendPackListenerQueue sendQueue = new SendPackListenerQueue();
    private int closeReason = 0;

    public static ImSocketManager getInstance() {
        if (instance == null) {
            instance = new ImSocketManager();
        }
        return instance;
    }

    /**
     * A null conveyor is ignored. When not connected and the user is neither signed in nor online,
     * the no-network message is attached before the conveyor fails with -1001.
     */
    public void send(BasePBConveyor conveyor) {
        if (conveyor != null) {
            BLog.i(logTag, "begin send : " + conveyor.getRequestMsg().getClass().getSimpleName());
            if (socketThread != null && isConnected()) {
                sendQueue.pushListener(conveyor);
            } else {
                if (!IMCore.getInstance().isSignedIn() && !IMCore.getInstance().isNetworkAvailable() && BiliContext.getApplication() != null) {
                    conveyor.setErrMsg(BiliContext.getApplication().getString(ResourceIds7.StringIds.error_msg_nonetwork));
                }
                conveyor.printOnFailed(-1001);
                conveyor.onFailed(-1001);
            }
        }
    }


    public void resetCloseReason() {
        closeReason = 0;
    }

    public void connect(String url, int port, ConnectionListener listener) {
        // Closing with reason -2 drops a connected old thread and closes every pending conveyor
        // before the new connection begins.
        close(-2);
        logDebug("start connect >>> " + url + ":" + port);
        ConnectionConfig config = new ConnectionConfig(url, port);
        socketThread = new ImSocketThread(config, new PackHandler(listener));
        // The queue is bound to the new thread before the thread starts, so queued sends target
        // it.
        sendQueue.bindSocketThread(socketThread);
        try {
            socketThread.start();
        } catch (Exception e) {
            BLog.e(logTag, e);
        }
    }

    public SendPackListenerQueue getSendQueue() {
        return sendQueue;
    }

    public synchronized boolean isConnected() {
        if (socketThread == null) {
            return false;
        } else {
            return socketThread.isConnected2();
        }
    }

    /**
     * The thread is closed and its reference dropped only when it is alive and connected;
     * otherwise the reference is kept. Pending conveyors are closed in every case.
     */
    public synchronized void close(int reason) {
        // Holds the latest reason, for example -2 from connect or -1 from PackHandler on a bad
        // header.
        closeReason = reason;
        logDebug("SocketSendThread close,reason:" + reason);
        if (socketThread != null && socketThread.isAlive()) {
            if (socketThread.isConnected2()) {
                socketThread.close2();
                socketThread = null;
            }
        }
        sendQueue.closeAllConveyor();
    }

    public void setLastErrorCode(int lastErrorCode) {
        this.lastErrorCode = lastErrorCode;
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    public int getCloseReason() {
        return closeReason;
    }
}
