/*
 * Runs IM session startup as a chain of socket requests, each sent from the success callback of
 * the one before: get the session key, read a stored timestamp, log in, optionally pull
 * read-position data, then pull messages page by page. Each failure callback, and each point where
 * nothing is left to fetch, calls endLaunch, which reports a disconnect through ImMessageHandler.
 * The injected collaborators handle socket status and heartbeat, relation sync and batch dispatch.
 * lastLoginTime is the only state this class keeps between calls.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.BiliContext;
import com.bilibili.bplus.im.dao.exception.IMUnexpectedDataException;
import com.bilibili.bplus.im.protobuf.MsgRetCode;
import com.bilibili.bplus.im.protobuf.RspGetMss;
import com.bilibili.bplus.im.protobuf.RspHands;
import com.bilibili.bplus.im.protobuf.RspLogin;
import com.bilibili.bplus.im.protobuf.RspMsgSync;
import com.bilibili.bplus.im.protobuf.conveyor.CommonLoginConveyor;
import com.bilibili.bplus.im.protobuf.conveyor.MsgSyncConveyor;
import com.bilibili.bplus.im.protobuf.conveyor.SkeyConveyor;
import com.bilibili.bplus.im.protobuf.conveyor.SyncAckConveyor;
import com.bilibili.bplus.im.protobuf.conveyor.SyncMssListToLocalConveyor;
import com.squareup.wire.Message;

import tv.danmaku.android.log.BLog;

public class ImSessionManager {
    private final String logTag = "IM: " + ImSessionManager.class.getSimpleName();

    private ImSocketManager2 connectionCallbacks;
    private ImMessageManager dataSync;
    private long lastLoginTime;
    private Context context;
    private PacketDispatcher msgDispatcher;
    private ImMessageHandler messageHandler;

    ImSessionManager(ImSocketManager2 connectionCallbacks, PacketDispatcher msgDispatcher,
                     ImMessageHandler messageHandler, ImMessageManager dataSync) {
        this.connectionCallbacks = connectionCallbacks;
        this.messageHandler = messageHandler;
        this.dataSync = dataSync;
        this.context = BiliContext.getApplication();
        this.msgDispatcher = msgDispatcher;
    }


    /**
     * beginLaunch runs first, then the key request starts the asynchronous chain.
     */
    public void start() {
        beginLaunch();
        requestSKey();
    }

    private void beginLaunch() {
        BLog.d(logTag, "onLaunchBegin");
        // onSocketConnected is raised here only when no sequence number has been stored yet, that
        // is when the stored value is 0.
        if (ImPreferences.getInstance(context).getLastSeqNo() == 0) {
            messageHandler.onSocketConnected();
        }
    }

    /**
     * The handler clears IMCore's initialized flag and posts FlagEvent false.
     */
    private void endLaunch() {
        BLog.d(logTag, "onLaunchEnd");
        messageHandler.onSocketDisconnected();
    }


    private void requestSKey() {
        BLog.d(logTag, "requestSKey");

        final ImPreferences imPreferences = ImPreferences.getInstance(context);
        imPreferences.ensureDeviceId();
        ImSocketManager.getInstance()
                .send(new SkeyConveyor(imPreferences.getUserId()) {
                    @Override
                    protected void onReceive(RspHands packet) {
                        handleSkey((RspHands) packet);
                    }

                    // The key is saved to preferences before the timestamp lookup, so it is stored
                    // by the time the login conveyor is built from those same preferences.
                    protected void handleSkey(RspHands packet) {
                        imPreferences.setSkey(packet.skey);
                        BLog.d(logTag, "requestSkey SSSKEY received -> login()");
                        requestMaxTs();
                    }

                    @Override
                    public void onFailed(int code) {
                        endLaunch();
                        BLog.e(logTag, "requestSKey failed :" + code);
                    }
                });
    }

    private void requestMaxTs() {
        // The stored value, 0 when it is absent, is read inside IMCore.execute, and login is
        // started from there.
        IMCore.getInstance().execute(() -> {
            Long maxTs = ImKeyValueStore.getLongValue(25L, 0L);
            BLog.d(logTag, "requestMaxTS " + maxTs);
            loginIm(maxTs);
        });
    }

    private void loginIm(long maxTs) {
        BLog.d(logTag, "loginIM : " + maxTs);
        long currentTime = System.currentTimeMillis();
        // A login that comes less than 100 ms after the previous one is dropped without calling
        // endLaunch. For example, calls at t=1000 and t=1050 send one login, and a call at t=1100
        // goes through because 1100 - 1000 is not below 100.
        if (currentTime - lastLoginTime < 100) {
            return;
        }
        lastLoginTime = currentTime;
        final ImPreferences imPreferences = ImPreferences.getInstance(context);
        if (ImPreferences.getInstance(context).getAccountName() == null) {
            LogFacade.logError(new IMUnexpectedDataException("AccessKey == null in IMSocketObserver"));
            endLaunch();
            return;
        }

        ImSocketManager.getInstance()
                .send(new CommonLoginConveyor(imPreferences) {
                    @Override
                    protected void onReceive(RspLogin packet) {
                        handleLoginResponse((RspLogin) packet);
                    }

                    @Override
                    public void onFailed(int code) {
                        // A device conflict triggers onKickOut only when the request was an
                        // automatic login. The failure code is stored in SendFailureTracker on
                        // every failure.
                        if (code == MsgRetCode.ERR_LOGIN_SERVICE_DEV_CONFLICT_FAILED.getValue()) {
                            if (mReqLogin.auto_login == 1) {
                                connectionCallbacks.onKickOut();
                            }
                        }
                        SendFailureTracker.loginFailCode = code;
                        BLog.e(logTag, "loginIM failed :" + code);
                        endLaunch();
                    }

                    protected void handleLoginResponse(RspLogin packet) {
                        SendFailureTracker.loginFailCode = 0;
                        // A success first clears the stored failure code. A response for another
                        // user ends the launch before any session state is applied.
                        if (!imPreferences.isCurrentUser(packet.uid)) {
                            endLaunch();
                            return;
                        }
                        // For the current user, the session is set up (status 2, kicked and
                        // must-login flags cleared, heartbeat, next token, relation sync) before
                        // any data is pulled.
                        connectionCallbacks.setSocketStatus(2);
                        connectionCallbacks.setKicked(false);
                        imPreferences.setMustLogin(false);
                        connectionCallbacks.startHeartBeat();
                        String token = packet.next_token;
                        imPreferences.setToken(token);
                        dataSync.syncRelation();

                        final long serverLatestSeqno = packet.server_latest_seqno;
                        BLog.d(logTag, "login(" + imPreferences.getUserId() + ") lastSeqNo:" + serverLatestSeqno + " latest_mss_ts" + packet.latest_mss_ts);
                        // Two comparisons choose what to fetch: read positions when the local
                        // timestamp is older than the server's latest, and messages when the
                        // server's sequence number is ahead. For example, maxTs 500 against 800
                        // with seqnos 40 and 40 fetches read positions and then ends the launch.
                        final long clientLatestSeqno = imPreferences.getLastSeqNo();
                        if (maxTs < packet.latest_mss_ts) {
                            ImSocketManager.getInstance().send(new SyncMssListToLocalConveyor(maxTs) {
                                @Override
                                protected void onReceive(RspGetMss packet) {
                                    handleMssList((RspGetMss) packet);
                                }

                                protected void handleMssList(RspGetMss pToken) {
                                    messageHandler.onReceiveMssData(pToken.item);
                                    BLog.d(logTag, "SyncMssListToLocalConveyor success");
                                    // Message sync waits until the read-position list has been
                                    // applied, and uses the same seqno test as the branch below.
                                    if (serverLatestSeqno > clientLatestSeqno) {
                                        syncMessages();
                                    } else {
                                        endLaunch();
                                    }
                                }

                                @Override
                                public void onFailed(int i) {
                                    endLaunch();
                                    BLog.e(logTag, "SyncMssListToLocalConveyor onFailed : " + i);
                                }
                            });
                        } else {
                            if (serverLatestSeqno > clientLatestSeqno) {
                                syncMessages();
                            } else {
                                endLaunch();
                            }
                        }
                    }
                });
    }

    /**
     * Sends a sync request with the stored sequence number and calls itself again while the server
     * reports more.
     */
    public void syncMessages() {
        final ImPreferences imPreferences = ImPreferences.getInstance(context);
        final long lastMsgSeqno = ImPreferences.getInstance(context).getLastSeqNo();
        BLog.d(logTag, "sync msg : " + (lastMsgSeqno));
        ImSocketManager.getInstance().send(new MsgSyncConveyor(imPreferences.getUserId(), lastMsgSeqno, 30) {
            @Override
            protected void onReceive(RspMsgSync packet) {
                handleSyncMessage((RspMsgSync) packet);
            }

            protected void handleSyncMessage(RspMsgSync payload) {
                BLog.d(logTag, "MsgSyncConveyor.onReceive Message list size:" + (payload.messages.size()));
                // Paging continues only when has_more is set and max_seqno is positive, so a
                // max_seqno of 0 stops it even when has_more is true.
                final boolean more = payload.has_more && payload.max_seqno > 0;
                if (payload.messages.size() > 0) {
                    BLog.d(logTag, "MsgSyncConveyor.onReceive payload.hasHasMore:" + (payload.has_more));
                    // For a non-empty page, endLaunch runs from the dispatch completion callback
                    // on the last page. The ack with max_seqno is sent right after
                    // dispatchMessages is called.
                    msgDispatcher.dispatchMessages(payload.messages, () -> {
                        if (!more) {
                            endLaunch();
                        }
                    });
                    BLog.d(logTag, "SyncAck : " + payload.max_seqno);
                    ImSocketManager.getInstance().send(new SyncAckConveyor(payload.max_seqno));
                } else if (!more) {
                    endLaunch();
                }
                // max_seqno is stored for every page, empty ones included, before the recursive
                // call reads it back. For example, with 100 stored and a page max of 130 with more
                // set, the next request uses 130.
                ImPreferences.getInstance(context).setLastSeqNo(payload.max_seqno);
                if (more) {
                    syncMessages();
                }
            }

            @Override
            public void onFailed(int code) {
                BLog.e(logTag, "syncMessage failed :" + code);
                endLaunch();
            }
        });
    }
}
