/*
 * Relays passport messages to a single listener, both within this process and across the app's
 * other processes. send hands a message to the listener directly, then broadcasts it to the app's
 * own package. Each instance's receiver, registered in the constructor, takes those broadcasts. It
 * forwards a message only when it comes from the same uid but a different pid, so each process's
 * listener gets a message once.
 */
package com.bilibili.lib.account.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.support.annotation.RestrictTo;

import tv.danmaku.android.log.BLog;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public class MessageHandler {
    private final Context context;
    // Single slot: a later setListener replaces the earlier listener, and while it is null,
    // dispatch drops messages.
    private MessageHandler.MessageListener listener;
    private final BroadcastReceiver receiver =
        new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                try {
                    PassportMessage message = (PassportMessage)intent.getParcelableExtra("com.bilibili.passport.message");
                    // A missing extra leaves message null, so the uid check throws and the catch
                    // below logs it instead of crashing the receiver.
                    if(message.uid != Process.myUid()) {
                        BLog.wfmt("MessageHandler", "receive message from other uid %d!", new Object[] {Integer.valueOf(message.uid)});
                        return;
                    }

                    // messages sent by this process were already dispatched locally
                    if(message.pid != Process.myPid()) {
                        MessageHandler.this.dispatch(message);
                    }
                } catch (Exception e) {
                    BLog.w("MessageHandler", "attempt to retrieve message from intent failed!", e);
                }

            }
        };

    public MessageHandler(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter("com.bilibili.passport.ACTION_MSG");
        filter.setPriority(1000);
        // Only broadcasters holding the package's passport permission reach this receiver; with no
        // handler given, onReceive runs on the main thread.
        this.context.registerReceiver(this.receiver, filter, context.getPackageName() + ".permission.PASSPORT", null);
    }

    public void send(PassportMessage message) {
        if(message == null) {
            throw new NullPointerException("message can not null");
        } else {
            // Local dispatch runs on the caller's thread before the broadcast goes out, which is
            // why the receiver skips messages carrying this pid.
            this.dispatch(message);
            Intent intent = new Intent("com.bilibili.passport.ACTION_MSG");
            intent.putExtra("com.bilibili.passport.message", message);
            intent.setPackage(this.context.getPackageName());
            this.context.sendBroadcast(intent);
        }
    }

    public void setListener(MessageHandler.MessageListener listener) {
        this.listener = listener;
    }

    void dispatch(PassportMessage message) {
        if(this.listener != null) {
            this.listener.onMessage(message);
        }

    }

    public interface MessageListener {
        void onMessage(PassportMessage message);
    }
}
