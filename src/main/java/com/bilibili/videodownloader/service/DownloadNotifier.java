/*
 * Runs its own thread that takes messages from a blocking queue in order and passes each one to
 * other processes through Messenger objects. Any thread may call enqueue. dispatch sends a message
 * to its single replyTo messenger if it has one, and otherwise to every registered client. The
 * client list is shared across threads and guarded by clientsLock. shutdown sets the volatile flag
 * before it interrupts the blocked take.
 */
package com.bilibili.videodownloader.service;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.player.DownloadLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

public class DownloadNotifier extends Thread {
    private ArrayList<Messenger> clients;
    private BlockingQueue<Message> queue;

    private final Object clientsLock = new Object();
    /**
     * run checks this on each pass. shutdown sets it before the interrupt, so the loop can tell a
     * shutdown from any other interrupt.
     */
    private volatile boolean stopped;


    public DownloadNotifier(BlockingQueue<Message> queue) {
        super("download-notifier");
        clients = new ArrayList<>();
        this.queue = queue;
    }

    public void shutdown() {
        stopped = true;
        queue.clear();
        synchronized (clientsLock) {
            clients.clear();
        }
        if (!this.isInterrupted()) {
            this.interrupt();
        }
    }

    public boolean hasNoClients() {
        synchronized (clientsLock) {
            return clients.isEmpty();
        }
    }

    public void addClient(Messenger client) {
        synchronized (clientsLock) {
            clients.add(client);
        }
    }

    public void removeClient(Messenger client) {
        synchronized (clientsLock) {
            clients.remove(client);
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            Message m;
            try {
                // Blocks until a message arrives. An interrupt wakes it; unless stopped is set,
                // the interrupt is swallowed and the loop takes again.
                m = queue.take();
                dispatch(m);
            } catch (InterruptedException e) {
                if (stopped) {
                    break;
                }
            }
        }
    }

    private void dispatch(Message msg) {
        if (msg.replyTo != null) {
            try {
                Messenger reply = msg.replyTo;
                // Cleared so that the message reaches its one recipient without a reply target
                // attached.
                msg.replyTo = null;
                reply.send(msg);
            } catch (RemoteException e) {
                DownloadLog.error("DownloadNotifier", "download notifier send: invalid remote!");
            }
            return;
        }
        synchronized (clientsLock) {
            Iterator<Messenger> iterator = clients.iterator();
            while (iterator.hasNext()) {
                Messenger m = iterator.next();
                try {
                    m.send(msg);
                } catch (RemoteException e) {
                    // invalid remote, just remove
                    DownloadLog.error("DownloadNotifier", "download notifier remove for exception");
                    // Removing through the iterator drops a client whose remote end failed and
                    // keeps the loop going. The lock is held for the whole broadcast.
                    iterator.remove();
                }
            }
        }
    }

    public void enqueue(Message msg) {
        queue.add(msg);
    }
}
