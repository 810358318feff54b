/*
 * Runs an audio-only Agora RTC engine on a dedicated worker thread. Apart from getUserInfo, the
 * public methods only post messages to MessageHandler, so engine creation, join, leave and destroy
 * execute in order on that thread rather than the caller's. init must come before joinChannel,
 * since a join is ignored while no engine exists. requestDestroy ends the thread, after which
 * every request is a no-op because handler is null.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;

public class AgoraRtcClient {

    private RtcEngine engine;

    private HandlerThread workerThread = new HandlerThread("AgoraPKClient");

    /**
     * Volatile so other threads see the null written by destroyEngine. Each public method copies
     * it to a local, so it cannot turn null between the check and the send.
     */
    private volatile Handler handler;

    private IRtcEngineEventHandler eventHandler;

    /**
     * The thread starts here, so each instance owns a live thread until requestDestroy.
     */
    public AgoraRtcClient() {
        workerThread.start();
        handler = new MessageHandler(workerThread.getLooper());
    }

    /**
     * Null arguments are ignored. The event handler is stored on the caller's thread and read
     * later by createEngine on the worker thread.
     */
    public void init(Context context, IRtcEngineEventHandler eventHandler) {
        Handler h = handler;
        if (h == null || context == null || eventHandler == null) {
            return;
        }
        this.eventHandler = eventHandler;
        Message message = Message.obtain();
        message.what = MessageHandler.CREATE_ENGINE;
        message.obj = context;
        h.sendMessage(message);
    }

    /**
     * Channel and uid travel in the message Bundle under the keys CHANNEL and UID, which
     * handleMessage reads back.
     */
    public void joinChannel(String channel, String uid) {
        Handler h = handler;
        if (h != null) {
            Message message = Message.obtain();
            message.what = MessageHandler.JOIN_CHANNEL;
            Bundle bundle = message.getData();
            bundle.putString("CHANNEL", channel);
            bundle.putString("UID", uid);
            h.sendMessage(message);
        }
    }

    public void requestLeave() {
        Handler h = handler;
        if (h == null) {
            return;
        }
        h.sendEmptyMessage(MessageHandler.LEAVE_CHANNEL);
    }

    public void requestDestroy() {
        Handler h = handler;
        if (h == null) {
            return;
        }
        h.sendEmptyMessage(MessageHandler.DESTROY_ENGINE);
    }

    /**
     * If RtcEngine.create throws, the error is reported and engine stays null, so later join and
     * leave requests do nothing.
     */
    private void createEngine(Context mContext) {
        try {
            engine = RtcEngine.create(mContext, "YOUR_AGORA_APP_ID", eventHandler);
            // Live-broadcast profile with video off and audio on gives an audio-only session.
            engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            engine.disableVideo();
            engine.enableAudio();
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    private void joinChannelInternal(String channel, String account) {
        if (engine != null) {
            engine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            // Joins as broadcaster with a user account string instead of a numeric uid, passing
            // null for the token.
            engine.joinChannelWithUserAccount(null, channel, account);
        }
    }

    private void leaveChannel() {
        if (engine != null) {
            engine.leaveChannel();
        }
    }

    /**
     * Runs on the worker thread, so Looper.myLooper() is the worker's looper. Quitting it ends the
     * thread and drops any messages still queued behind this one.
     */
    private void destroyEngine() {
        if (engine != null) {
            engine = null;
        }
        if (eventHandler != null) {
            eventHandler = null;
        }
        RtcEngine.destroy();
        Looper quit = Looper.myLooper();
        if (quit != null) {
            quit.quit();
        }
        workerThread = null;
        // From here on, every public request returns early.
        handler = null;
    }

    public void getUserInfo(int uid, UserInfo userInfo) {
        engine.getUserInfoByUid(uid, userInfo);
    }

    private class MessageHandler extends Handler {

        static final int CREATE_ENGINE = 0;

        static final int JOIN_CHANNEL = 1;

        static final int LEAVE_CHANNEL = 2;

        static final int DESTROY_ENGINE = 3;

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            // Each of the four codes maps to one private engine method; unknown codes are ignored.
            switch (msg.what) {
                case CREATE_ENGINE:
                    createEngine((Context) msg.obj);
                    break;
                case JOIN_CHANNEL:
                    Bundle data = msg.getData();
                    String channel = data.getString("CHANNEL");
                    String account = data.getString("UID");
                    joinChannelInternal(channel, account);
                    break;
                case LEAVE_CHANNEL:
                    leaveChannel();
                    break;
                case DESTROY_ENGINE:
                    destroyEngine();
                    break;
                default:
                    break;
            }
        }

    }

}
