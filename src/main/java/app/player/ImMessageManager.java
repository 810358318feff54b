/*
 * Sends outgoing IM requests over the shared socket and routes their outcomes to one
 * ImMessageHandler. The constructor builds that handler, then a PacketDispatcher holding this
 * manager and the handler, then an ImSocketManager2 wired to all three, so incoming packets, send
 * results and kick events reach the same handler. Each request wraps its payload in a conveyor
 * subclass whose onReceive or onFailed callback updates the message and reports to the handler.
 * Requests go out through the ImSocketManager singleton, while the kick state and foreground flag
 * are read from the ImSocketManager2 created here. Lifecycle hooks for foreground, background and
 * opening the IM module adjust that state, and may close and reconnect the socket.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.BiliContext;
import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.entity.ConversationMssModel;
import com.bilibili.bplus.im.protobuf.RspRelationSync;
import com.bilibili.bplus.im.protobuf.RspSendMsg;
import com.bilibili.bplus.im.protobuf.RspUpdateMss;
import com.bilibili.bplus.im.protobuf.conveyor.AppOpenStatisticConveyor;
import com.bilibili.bplus.im.protobuf.conveyor.RelationSyncConveyor;
import com.bilibili.bplus.im.protobuf.conveyor.SendMsgConveyor;
import com.bilibili.bplus.im.protobuf.conveyor.UpdateMssListConveyor;
import com.bilibili.lib.account.BiliAccount;
import com.squareup.wire.Message;

import tv.danmaku.android.log.BLog;
import tv.danmaku.android.util.StringParseUtils;

public class ImMessageManager {

    private static final String TAG = "IM: " + ImMessageManager.class.getSimpleName();

    private Context context;

    private PacketDispatcher packetDispatcher;

    private ImSocketManager2 socketManager;

    private ImMessageHandler messageStore;

    /**
     * Construction order matters: the dispatcher and the socket manager both need the handler, and
     * the socket manager also needs the dispatcher, so each object is built before the one that
     * uses it. Each instance also starts the HandlerThread that ImSocketManager2's constructor
     * creates.
     */
    public ImMessageManager() {
        context = BiliContext.getApplication();
        messageStore = new ImMessageHandler();
        packetDispatcher = new PacketDispatcher(this, messageStore);
        socketManager = new ImSocketManager2(packetDispatcher,
                ImMessageManager.this,
                messageStore);
    }


    public ImSocketManager2 getSocketManager() {
        return socketManager;
    }


    /**
     * 发送聊天消息到服务端
     *
     * @param chatMessage
     */
    public void sendUserMessage(final ChatMessage chatMessage) {
        // When kicked, the message goes to onKickedError and nothing is sent. Otherwise the send
        // completes later, and the handler gets the message through onSendMsgResult. Its status is
        // 2 after a non-null reply, or 3 after a null reply or a failure.
        BLog.d(TAG, "sendUserMessage : " + chatMessage.toString());
        if (socketManager.isKicked()) {
            messageStore.onKickedError(chatMessage);
            return;
        }

        // The anonymous conveyor captures chatMessage, which is why the parameter is final. The
        // same object is changed in the callbacks and then passed back to the handler.
        ImSocketManager.getInstance().send(new SendMsgConveyor(chatMessage) {

            @Override
            protected void onReceive(RspSendMsg message) {
                RspSendMsg sendMsg = (RspSendMsg) message;
                handleSendResult(sendMsg);
            }

            // A null reply still reaches the handler, but with status 3, a fixed error text and no
            // msg key. A non-null reply copies its msg_key onto the message before status 2 is
            // set.
            protected void handleSendResult(RspSendMsg sendMsg) {
                if (sendMsg != null) {
                    BLog.d(TAG, "sendUserMsg suc:" + chatMessage.getContent());
                    chatMessage.setMsgKey(sendMsg.msg_key);
                }
                // 2: 发送成功，3: 发送失败
                chatMessage.setStatus(sendMsg != null ? 2 : 3);
                if (sendMsg == null) {
                    chatMessage.setErrMsg("RspSendMsg is null");
                }
                messageStore.onSendMsgResult(chatMessage);
            }

            @Override
            public void onFailed(int errorCode) {
                BLog.e(TAG, "sendUserMsg err:"
                        + chatMessage.getContent()
                        + " code:" + errorCode);
                // Records the code and the conveyor's error text, which PacketDispatcher sets just
                // before calling onFailed. It then reports the code through SendFailureTracker and
                // notifies the handler with status 3.
                chatMessage.setErrCode(errorCode);
                chatMessage.setErrMsg(getErrMsg());
                chatMessage.setStatus(3);
                SendFailureTracker.trackSendFailure(errorCode);
                messageStore.onSendMsgResult(chatMessage);
            }
        });
    }

    /**
     * Sends a recall request whose content is parsed as a long. Each outcome reaches
     * onDrawBackMsgResult, except the kicked case, which goes to onKickedError instead.
     */
    public void sendDrawBackMessage(final ChatMessage chatMessage) {
        BLog.d(TAG, "sendDrawBackMessage");
        // 无效消息，直接返回不请求接口
        if (StringParseUtils.parseLong(chatMessage.getContent()) == 0) {
            // Content that parses to 0 fails locally with status 3 and sends no request. This
            // check runs before the kick check, so such a message reports through
            // onDrawBackMsgResult even while kicked.
            chatMessage.setStatus(3);
            messageStore.onDrawBackMsgResult(chatMessage);
            return;
        }
        if (socketManager.isKicked()) {
            messageStore.onKickedError(chatMessage);
            return;
        }

        ImSocketManager.getInstance().send(new SendMsgConveyor(chatMessage) {

            @Override
            protected void onReceive(RspSendMsg message) {
                RspSendMsg sendMsg = (RspSendMsg) message;
                handleDrawBackResult(sendMsg);
            }

            // Any reply counts as success here and gets status 2. The reply's fields are not read.
            protected void handleDrawBackResult(RspSendMsg message) {
                BLog.d(TAG, "sendDrawBackMessage success");
                chatMessage.setStatus(2);
                messageStore.onDrawBackMsgResult(chatMessage);
            }

            @Override
            public void onFailed(int errorCode) {
                BLog.e(TAG, "sendDrawBackMsg err:"
                        + chatMessage.getContent()
                        + " code:" + errorCode);
                // Only the code and status 3 are recorded before reporting. No error text is set
                // and SendFailureTracker is not called.
                chatMessage.setErrCode(errorCode);
                chatMessage.setStatus(3);
                messageStore.onDrawBackMsgResult(chatMessage);
            }
        });
    }


    /**
     * 更新MSS的时间戳
     *
     * @param sessions
     */
    public void updateMss(final ConversationMssModel sessions) {
        // Converts the conversation model with ConversationMssModel.toMss and sends it. Failures
        // are only logged, so no handler method runs on error.
        BLog.d(TAG, "updateMss");
        ImSocketManager.getInstance().send(new UpdateMssListConveyor(
                ConversationMssModel.toMss(sessions)) {
            @Override
            protected void onReceive(RspUpdateMss message) {
                RspUpdateMss updateResult = (RspUpdateMss) message;
                handleUpdateMssResult(updateResult);
            }

            protected void handleUpdateMssResult(RspUpdateMss updateResult) {
                BLog.d(TAG, "updateMss success : " + updateResult.ts);
                // A ts of 0 is skipped. Only a non-zero ts, for example 42, is passed to
                // onUpdateMss.
                if (updateResult.ts != 0) {
                    messageStore.onUpdateMss(updateResult.ts);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                BLog.e(TAG, "updateMss code : " + errorCode);
            }
        });
    }

    /**
     * 同步关系
     */
    public void syncRelation() {
        // Requests relation changes starting from the sequence number stored in preferences. The
        // reply is handed to a RelationSyncHandler started here, which passes the resulting groups
        // to the handler.
        BLog.d(TAG, "syncRelation");
        long relationMsgSeq = ImPreferences.getInstance(context).getRelationSyncSeqNo();
        ImSocketManager.getInstance().send(new RelationSyncConveyor(relationMsgSeq) {
            @Override
            protected void onReceive(RspRelationSync result) {
                RelationSyncHandler dataParser = new RelationSyncHandler(result, messageStore);
                dataParser.start();
            }

            @Override
            public void onFailed(int errorCode) {
                BLog.e(TAG, "syncRelation err_code:" + errorCode);
            }
        });
    }

    /**
     * Stores ts as the relation sync sequence number, which the next syncRelation call reads as
     * its starting point.
     */
    public void saveMssTs(long ts) {
        ImPreferences.getInstance(context).setRelationSyncSeqNo(ts);
    }

    /**
     * app 退到前台
     */
    public void onAppForeground() {
        // Sets the flag that heartbeats send as !foreground. The app-open statistic is sent only
        // if the socket is already connected, and no connect is attempted here.
        BLog.v(TAG, "onAppForeground");
        socketManager.setForeground(true);
        if (ImSocketManager.getInstance().isConnected()) {
            // 上报appinfo
            ImSocketManager.getInstance().send(new AppOpenStatisticConveyor());
        }
    }


    public void onAppBackground() {
        // Only clears the flag. The connection stays up, and later heartbeats carry the background
        // state.
        BLog.v(TAG, "onAppBackground");
        socketManager.setForeground(false);
    }

    /**
     * Resets the connection state and forces a fresh connection. Status goes to 0, must-login is
     * set, kicked is cleared, and any open socket is closed with reason -5. A reconnect follows
     * only if the account is logged in.
     */
    public void onOpenIMModule() {
        // 把所有的链接状态重置
        BLog.d(TAG, "onOpenIMModule");
        socketManager.setSocketStatus(0);
        ImPreferences.getInstance(context).setMustLogin(true);
        // Clearing kicked matters because start and the periodic check in ImSocketManager2 skip
        // connecting while this preference is set.
        ImPreferences.getInstance(context).setKicked(false);

        if (ImSocketManager.getInstance().isConnected()) {
            // -5: 打开IM模块时关闭连接
            ImSocketManager.getInstance().close(-5);
        }

        // isConnected is checked again after close. If the socket still reports connected at this
        // point, this call makes no connect.
        if (BiliAccount.getInstance(context).isLoggedIn() && !ImSocketManager.getInstance().isConnected()) {
            BLog.d(TAG, "reconnect socket");
            socketManager.connect();
        }
    }
}
