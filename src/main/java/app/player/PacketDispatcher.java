/*
 * Decodes each received packet and routes it by command id. Server pushes such as message notify,
 * kick-out and friend events are handled here directly. Any other recognised command is treated as
 * a reply and matched by cli_req_id to a pending listener in the send queue, which then gets
 * onSuccess or onFailed. A notify carries either an instant message, decrypted with the stored key
 * and converted by PbMessageConverter, or no instant message, which starts a sync through the
 * session handler. setSessionHandler must be called before such a notify arrives;
 * ImSocketManager2's constructor does this.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.BiliContext;
import com.bilibili.bilibililive.socket.encrypt.IMEncrypt;
import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.Msg;
import com.bilibili.bplus.im.protobuf.MsgBody;
import com.bilibili.bplus.im.protobuf.MsgHead;
import com.bilibili.bplus.im.protobuf.ReqServerNotify;
import com.bilibili.bplus.im.protobuf.conveyor.priority.SendPackListener;
import com.bilibili.lib.account.BiliAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class PacketDispatcher {
    private static final String TAG = "IM: " + PacketDispatcher.class.getSimpleName();
    private Context context;

    private ImMessageHandler messageStore;

    private ImMessageManager messageManager;

    private ImSessionManager sessionHandler;

    /**
     * The session handler is not a constructor argument because ImSocketManager2 creates it after
     * this dispatcher and sets it through setSessionHandler.
     */
    public PacketDispatcher(ImMessageManager msgManager, ImMessageHandler store) {
        this.messageManager = msgManager;
        this.messageStore = store;
        this.context = BiliContext.getApplication();
    }


    public void setSessionHandler(ImSessionManager sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    /**
     * 拦截协议
     *
     * @param packet 经过decode的协议包
     */
    public void parsePacket(byte[] packet) {
        // Only IOException is caught. It is reported through ErrorLogger2 and the packet is
        // dropped.
        try {
            PackDecoder decoder = new PackDecoder(packet);
            MsgHead head = decoder.getHead();
            MsgBody body = decoder.getBody();
            // 包长度为0，或body为空视为非法协议
            if (head == null || head.len == 0 || body == null) {
                BLog.d(TAG, "parseReceiveData return:无效数据");
                return;
            }
            // A command value that fromValue does not recognise yields null, and the packet is
            // ignored without a listener lookup.
            CmdId cmd = CmdId.fromValue(body.cmd);
            BLog.d(TAG, "parseReceiveData Cmd=" + cmd);
            if (cmd != null) {
                switch (cmd) {
                    case EN_CMD_ID_MSG_NOTIFY:
                                // Notifies are ignored while logged out or without a context. With
                                // err_code 0, the payload is decrypted before decoding, while
                                // replies in the default branch pass body.payload on as it is.
                                if (context != null && BiliAccount.getInstance(context).isLoggedIn()) {
                                    if (body.err_code == 0) {
                                        byte[] payload = decryptPayload(body);
                                        ReqServerNotify notify = ReqServerNotify.ADAPTER.decode(payload);
                                        if (notify != null) {
                                            if (notify.instant_msg != null) {
                                                BLog.d(TAG, "EN_CMD_ID_MSG_NOTIFY content:"
                                                        + notify.instant_msg.content);
                                                // The instant message is rebuilt through
                                                // ObjectFiller and dispatched alone, with no
                                                // callback.
                                                Msg msg = new ObjectFiller<>(notify.instant_msg)
                                                        .build();
                                                dispatchMessage(msg, null);
                                            } else {
                                                // 无即时消息时发起消息拉取
                                                ReqServerNotify noti = new ObjectFiller<>(notify).build();
                                                // The latest sequence number is only logged, and
                                                // syncMessages is called without it.
                                                long serverSeqNumber = noti.lastest_seqno;
                                                BLog.d(TAG, "EN_CMD_ID_MSG_NOTIFY serverSeqNumber:"
                                                        + serverSeqNumber);
                                                sessionHandler.syncMessages();
                                            }
                                        }
                                    } else {
                                        BLog.e(TAG, "EN_CMD_ID_MSG_NOTIFY Code:" + body.err_code);
                                    }
                                }
                        break;
                    case EN_CMD_ID_KICK_OUT:
                        // 被踢出
                        messageStore.onServerKickedOut();
                        break;
                    // Friend applications are consumed with no action, while acknowledgements
                    // trigger a relation sync.
                    case EN_CMD_ID_FRIEND_APPLY:
                        break;
                    case EN_CMD_ID_FRIEND_ACK_APPLY:
                        messageManager.syncRelation();
                        break;
                    default:
                        // The pending listener is looked up by cli_req_id. When none matches, the
                        // reply is only logged.
                        SendPackListener sendPackListener =
                                ImSocketManager.getInstance().getSendQueue().popListener(body.cli_req_id);
                        if (sendPackListener != null) {
                            if (body.err_code == 0) {
                                BLog.d(TAG, "onSuccess Conveyor("
                                        + sendPackListener.getRequestMsg().getClass().getSimpleName()
                                        + ")");
                                sendPackListener.onSuccess(body.payload);
                            } else {
                                BLog.e(TAG, "printOnFailed Conveyor("
                                        + sendPackListener.getRequestMsg().getClass().getSimpleName()
                                        + ")errCode:" + body.err_code);
                                // The error text is set before onFailed, so onFailed can read it.
                                // sendUserMessage's conveyor does this through getErrMsg.
                                sendPackListener.printOnFailed(body.err_code);
                                sendPackListener.setErrMsg(body.err_msg);
                                sendPackListener.onFailed(body.err_code);
                            }
                        } else {
                            BLog.w(TAG, "msg cannot find listener : " + body.toString());
                        }
                        break;
                }
            }
        } catch (IOException e) {
            ErrorLogger2.report(e);
        }
    }

    /**
     * The key is read from ImPreferences.getSkey for each packet.
     */
    private byte[] decryptPayload(MsgBody body) {
        String key = ImPreferences.getSkey();
        return IMEncrypt.decode(key, body.payload.toByteArray());
    }

    /**
     * A null or empty list, or a missing context, returns without calling the callback. Otherwise
     * PbMessageConverter is started with the list, the current account mid, the handler and the
     * callback.
     */
    public void dispatchMessages(final List<Msg> list, Callback2 callback) {
        if (list == null || list.size() == 0 || context == null) {
            return;
        }
        long loginUserId = BiliAccount.getInstance(context).getMid();
        PbMessageConverter dataParser = new PbMessageConverter(
                list,
                loginUserId,
                messageStore,
                callback);
        dataParser.start();
    }

    /**
     * Wraps one message in a list, so single notifies follow the same conversion path as batches.
     */
    private void dispatchMessage(final Msg msg, Callback2 callback) {
        final List<Msg> list = new ArrayList<>();
        list.add(msg);
        dispatchMessages(list, callback);
    }
}
