package com.bilibili.bplus.im.protobuf.conveyor.priority;

import app.player.ImSocketThread;

import com.bilibili.bplus.im.protobuf.conveyor.BasePBConveyor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The requests sent on the IM socket that wait for a reply, by client request id. A request that
 * the socket refuses fails at once (-1001, as with no connection); closing fails every waiting one.
 */
public class SendPackListenerQueue {
    private final Map<Long, SendPackListener> waiting = new LinkedHashMap<>();
    private ImSocketThread socketThread;

    public synchronized void bindSocketThread(ImSocketThread socketThread) {
        this.socketThread = socketThread;
    }

    public void pushListener(BasePBConveyor conveyor) {
        ImSocketThread thread;
        synchronized (this) {
            waiting.put(conveyor.getClentReqId(), conveyor);
            thread = socketThread;
        }
        if (thread != null && thread.sendBody(conveyor.generateMsgBody())) {
            conveyor.printDoSent();
        } else if (popListener(conveyor.getClentReqId()) != null) {
            conveyor.printOnFailed(-1001);
            conveyor.onFailed(-1001);
        }
    }

    public synchronized SendPackListener popListener(long clientReqId) {
        return waiting.remove(clientReqId);
    }

    public void closeAllConveyor() {
        List<SendPackListener> closed;
        synchronized (this) {
            closed = new ArrayList<>(waiting.values());
            waiting.clear();
        }
        for (SendPackListener listener : closed) {
            listener.printOnFailed(-1001);
            listener.onFailed(-1001);
        }
    }
}
