/*
 * Keeps the IM socket connected and alive. start() schedules a Timer that calls the listener's
 * onClosed every 4 seconds. That check logs out when the socket is up but the account is logged
 * out or kicked. Otherwise it reconnects to the best cached server, or schedules an IP-list
 * request with a growing delay on a dedicated HandlerThread. connect() sets status 3 and posts a
 * 60-second main-thread timeout that resets status to 0 unless the socket reached status 1. Status
 * lives in the ImSocketManager singleton's last error code and the kicked flag lives in
 * preferences, so other classes read the same values.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bilibili.base.BiliContext;
import com.bilibili.bplus.im.business.model.ServerIPModel;
import com.bilibili.bplus.im.protobuf.RspLogin;
import com.bilibili.bplus.im.protobuf.conveyor.HeartConveyor;
import com.bilibili.bplus.im.protobuf.conveyor.LogoutConveyor;
import org.jboss.netty.channel.ExceptionEvent;
import com.bilibili.lib.account.BiliAccount;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.android.log.BLog;

public class ImSocketManager2 {
    private static final String TAG = "IM: " + ImSocketManager2.class.getSimpleName();
    private Context context;

    private Timer checkTimer;

    /**
     * Message code for the IP-list request on ipHandler. onClosed checks hasMessages with it, so
     * at most one request is pending at a time.
     */
    private final int HANDLER_REQUEST_IP = 1111;
    // app不在前台
    private boolean foreground = false;

    /**
     * 请求ip重试次数
     */
    private int retryCount = 0;

    /**
     * 退出时置为true，退出请求结束后置为false。防止多次退出登录请求
     */
    private volatile boolean logoutInProgress = false;

    /**
     * Runs on the im-request-ip HandlerThread, because ipHandler is built on that thread's looper.
     */
    private Handler.Callback ipListCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_REQUEST_IP) {
                BLog.v(TAG, "requestServerIPList");
                ServerIpCache.getInstance().requestIpList();
            }
            return false;
        }
    };

    /**
     * Posted 60 s after each connect attempt. If the socket is not then connected with status 1,
     * status is forced to 0, so connect() is no longer stopped by its status-3 guard and the next
     * check tick can retry.
     */
    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // 1: 已连接
            if (ImSocketManager.getInstance().isConnected() && ImSocketManager.getInstance().getLastErrorCode() == 1) {
                // 连接成功
            } else {
                // 0: 未连接
                ImSocketManager.getInstance().setLastErrorCode(0);
                BLog.w(TAG, "socket connect time out, reset status");
            }
        }
    };

    private Handler ipHandler;

    /**
     * Main-looper handler used only for the connect timeout. connect removes any pending timeout
     * before posting a new one, so at most one is queued.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * When IdleMonitor reports idle, a heartbeat is sent only if connected. Its argument is
     * !foreground, so it is true while the app is in the background.
     */
    private IdleMonitor heartBeatTimer = new IdleMonitor(new IdleCallBack() {
        @Override
        public void onIdle() {
            BLog.v(TAG, "check send heart beat, is socket connect: "
                    + ImSocketManager.getInstance().isConnected());
            if (ImSocketManager.getInstance().isConnected()) {
                BLog.v(TAG, "real send heart beat");
                ImSocketManager.getInstance().send(new HeartConveyor(!foreground));
            }
        }
    });

    /**
     * Callbacks from the socket layer. onClosed is also called every 4 s by checkTimer, so it
     * works as a periodic health check as well as a close event.
     */
    private ConnectionListener socketListener = new ConnectionListener() {
        @Override
        public void onConnected() {
            BLog.d(TAG, "onServerConnected");
            // On connect, status becomes 1, the close reason is cleared, the session handler
            // starts and the IP retry backoff returns to 0.
            setSocketStatus(1);
            ImSocketManager.getInstance().resetCloseReason();
            sessionHandler.start();
            retryCount = 0;
        }

        @Override
        public void onDisconnected() {
            BLog.w(TAG, "onServerDisConnected");
            setSocketStatus(0);
            // The current IP is cleared but stays in the cache, unlike onError, which also removes
            // it.
            ServerIpCache.getInstance().setCurrentIp(null);
        }

        @Override
        public void onError(ExceptionEvent event) {
            BLog.e(TAG, "onServerFailed : " + event.toString());
            ErrorLogger2.report(event.getCause());
            setSocketStatus(0);
            // A failing server is dropped from the cache. Repeated errors therefore work down the
            // list until getBestIp returns null, and onClosed then requests a new list.
            ServerIPModel ip = ServerIpCache.getInstance().getCurrentIp();
            if (ip != null) {
                ServerIpCache.getInstance().removeIp(ip);
                ServerIpCache.getInstance().setCurrentIp(null);
                BLog.e(TAG, "onServerFailed : " + ip.toString());
            }
        }

        @Override
        public void onClosed() {
            final ImPreferences imPreferences =
                    ImPreferences.getInstance(ImSocketManager2.this.context);

            // An exception from the login lookup is swallowed and treated as logged out.
            boolean isLogin = false;
            try {
                isLogin = BiliAccount.getInstance(context).isLoggedIn();
            } catch (Exception e) {
                // ignored
            }

            // While connected, logout runs if the user is logged out or kicked. logoutInProgress
            // keeps later 4 s ticks from sending another request while one is pending.
            if (ImSocketManager.getInstance().isConnected()) { // socket保持长连接状态
                if (!isLogin || isKicked()) {
                    logout();
                }
            } else {
                // 如果是主动退出导致的socket连接断开，不再重新链接
                if (isLogin && !isKicked()) {
                    // When not connected, logged in and not kicked, the check reconnects if a
                    // server is cached. connect returns early while status is 3, so ticks during a
                    // pending attempt do nothing.
                    if (ServerIpCache.getInstance().getBestIp() != null) {
                        BLog.d(TAG, "onCheckSocketSecond -> reConnect()");
                        connect();
                    } else {
                        // ip列表为空
                        BLog.w(TAG, "onCheckSocketSecond -> ip list empty, delay :"
                                + (retryCount * 4000L) + " to request server ips");
                        // ip 请求重试时间间隔逐渐增大
                        if (!ipHandler.hasMessages(HANDLER_REQUEST_IP)) {
                            // The delay grows by 4 s per scheduled request: retryCount 0, 1, 2
                            // gives 0 ms, 4000 ms, 8000 ms. The hasMessages guard stops ticks from
                            // stacking requests or raising the count while one is queued.
                            // onConnected and resetRetryCount set the count back to 0.
                            ipHandler.sendEmptyMessageDelayed(HANDLER_REQUEST_IP, retryCount * 4000L);
                            retryCount++;
                        }
                    }
                }
            }
        }

        @Override
        public void onPackReceived(byte[] bytes) {
            // Packets are passed to PacketDispatcher unchanged, and decoding and routing happen
            // there.
            BLog.v(TAG, "onReceivePack : " + bytes.length);
            packetDispatcher.parsePacket(bytes);
        }

    };
    /**
     * Caches a successful library lookup on x86 devices. Once true, the file is not checked again,
     * while a false result is checked again on each connect.
     */
    private boolean ffmpegLoaded;
    private PacketDispatcher packetDispatcher;
    private ImMessageManager messageManager;
    private ImMessageHandler messageStore;
    private ImSessionManager sessionHandler;

    /**
     * Creates the session manager and registers it on the dispatcher, which needs it to start
     * message syncs from notify packets.
     */
    public ImSocketManager2(PacketDispatcher dispatcher,
                            ImMessageManager manager,
                            ImMessageHandler store) {
        this.packetDispatcher = dispatcher;
        this.messageManager = manager;
        this.messageStore = store;
        this.context = BiliContext.getApplication();
        HandlerThread thread = new HandlerThread("im-request-ip");
        thread.start();
        ipHandler = new Handler(thread.getLooper(), ipListCallback);
        sessionHandler = new ImSessionManager(this, packetDispatcher, messageStore, messageManager);
        packetDispatcher.setSessionHandler(sessionHandler);
    }

    /**
     * Calls ImPreferences.reset(), connects if logged in, not connected and not kicked, and then
     * starts or restarts the 4-second check timer. Any exception is logged and swallowed. If one
     * is thrown before scheduleCheckTimer, the timer is not scheduled.
     */
    public void start() {
        try {
            BLog.d(TAG, "onStart");
            context = BiliContext.getApplication();
            ImPreferences.reset();

            if (BiliAccount.getInstance(context).isLoggedIn() && !ImSocketManager.getInstance().isConnected()) {
                if (!isKicked()) {
                    connect();
                }
            }
            scheduleCheckTimer();
        } catch (Exception e) {
            BLog.e(TAG, "IMSocketManager onStart failed : " + e.toString());
        }
    }


    /**
     * synchronized together with logoutInProgress makes later calls do nothing until the logout
     * request gets a reply or fails. On a reply the socket is closed with reason -4. On failure
     * the socket stays open, so a later check tick may try again. The heartbeat stops at once,
     * before any reply arrives.
     */
    public synchronized void logout() {
        if (logoutInProgress) {
            return;
        }
        logoutInProgress = true;

        // 退出登录后，停止心跳检测
        final ImPreferences imPreferences = ImPreferences.getInstance(context);
        String did = imPreferences.getDeviceId();
        long mid = imPreferences.getUserId();
        ImSocketManager.getInstance().send(new LogoutConveyor(did, mid) {
            @Override
            protected void onReceive(RspLogin result) {
                super.onReceive(result);
                logoutInProgress = false;
                // -4: 退出登录关闭连接
                ImSocketManager.getInstance().close(-4);
            }

            @Override
            public void onFailed(int errCode) {
                super.onFailed(errCode);
                logoutInProgress = false;
            }
        });
        stopHeartBeat();
    }

    /**
     * Cancels any previous Timer, so repeated start calls leave a single checker. The first run
     * comes after 4 s and then every 4 s, on the Timer's own thread.
     */
    private synchronized void scheduleCheckTimer() {
        try {
            if (checkTimer != null) {
                checkTimer.cancel();
            }
        } catch (Exception e) {
            // ignored
        }

        checkTimer = new Timer();
        // 4s 检查一次socket是否连接断开，需要重连
        checkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (socketListener != null)
                    socketListener.onClosed();
            }
        }, 4000L, 4000L);
    }

    /**
     * Each step returns early: skip if status is 3, on x86 require the ijkffmpeg native library,
     * then require a cached server that is valid. Only then is the server marked current, status
     * set to 3, the 60 s timeout armed and the socket opened with socketListener.
     */
    public synchronized void connect() {
        BLog.v(TAG, "try connect socket");
        // 3: 连接中
        if (ImSocketManager.getInstance().getLastErrorCode() == 3) {
            BLog.w(TAG, "socket is connecting");
            return;
        }

        if (DbManager.isX86Device()) {
            if (!ffmpegLoaded) {
                File libIJKFFmpeg = NativeLibFinder.getInstance(IMCore.getInstance().getContext()).findLibrary("ijkffmpeg");
                ffmpegLoaded = libIJKFFmpeg != null && libIJKFFmpeg.exists();
            }

            if (!ffmpegLoaded) {
                BLog.e(TAG, "try connect failed:is X86Device but no ijkffmpeg lib");
                return;
            }
        }

        ServerIPModel server = ServerIpCache.getInstance().getBestIp();
        if (server == null) {
            BLog.e(TAG, "try connect failed:no ip");
            return;
        }

        if (!server.isValid()) {
            BLog.e(TAG, "try connect failed:invalid ip " + server.toString());
            // Only the invalid entry is removed, so a later check tick tries the next best IP.
            ServerIpCache.getInstance().removeIp(server);
            return;
        }

        ServerIpCache.getInstance().setCurrentIp(server);
        // Status 3 is set before connecting, so calls made meanwhile stop at the guard above. The
        // timeout task clears it if no connection forms.
        ImSocketManager.getInstance().setLastErrorCode(3);
        timeoutHandler.removeCallbacks(connectTimeoutTask);
        timeoutHandler.postDelayed(connectTimeoutTask, 60 * 1000L);
        ImSocketManager.getInstance().connect(server.getIp(),
                server.getPort(), socketListener);
    }

    /**
     * Forwards the kick notice to onServerKickedOut. The kicked preference is not changed here.
     */
    public void onKickOut() {
        BLog.w(TAG, "onServerNotifyKickOut");
        // 被挤下线
        messageStore.onServerKickedOut();
    }

    public void resetRetryCount() {
        retryCount = 0;
    }


    public void startHeartBeat() {
        BLog.d(TAG, "startHeartBeatTimer");
        // The heartbeat idle interval is 35 s, passed to IdleMonitor.start.
        heartBeatTimer.start(35L * 1000L);
    }


    private void stopHeartBeat() {
        BLog.d(TAG, "stopHeartBeat");
        if (heartBeatTimer != null) {
            heartBeatTimer.stop();
        }
    }

    /**
     * Socket status is stored as ImSocketManager's last error code. This class uses 0, 1 and 3,
     * and 3 blocks new connects.
     */
    public void setSocketStatus(int status) {
        ImSocketManager.getInstance().setLastErrorCode(status);
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }


    /**
     * The kicked state lives in preferences, so it outlives this object and is shared with
     * onOpenIMModule, which clears it.
     */
    public boolean isKicked() {
        return ImPreferences.getInstance(context).isKicked();
    }

    public void setKicked(boolean kicked) {
        ImPreferences.getInstance(context).setKicked(kicked);
    }
}
