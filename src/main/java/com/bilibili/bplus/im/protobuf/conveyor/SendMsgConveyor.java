/*
 * Sends one chat message. The constructor copies the ChatMessage's client sequence id, content,
 * sender, conversation type, receiver id and type into a Msg builder, and each getRequestMsg call
 * builds a new Msg from it wrapped in a ReqSendMsg. At-mentioned uids are added only when the list
 * is non-empty. Priority stays at the base value 0, and reply and failure handling are left to
 * subclasses.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import com.bilibili.bplus.im.entity.ChatMessage;
import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.Msg;
import com.bilibili.bplus.im.protobuf.RecverType;
import com.bilibili.bplus.im.protobuf.ReqSendMsg;
import com.bilibili.bplus.im.protobuf.RspSendMsg;
import com.squareup.wire.ProtoAdapter;

import java.util.List;

public abstract class SendMsgConveyor extends BasePBConveyor<ReqSendMsg, RspSendMsg> {

    private Msg.Builder mMsgModel;

    public SendMsgConveyor(ChatMessage message) {

        mMsgModel = new Msg.Builder()
                .cli_msg_id(message.getClientSeqId())
                .content(message.getContent())
                .sender_uid(message.getSenderUid())
                .receiver_type(message.getConversationType())
                .receiver_id(message.getReceiveId())
                .msg_type(message.getType());
        List<Long> atUids = message.getAtUidList();
        if (atUids != null && atUids.size() > 0) {
            mMsgModel.at_uids(atUids);
        }
        // This line must come after mMsgModel is assigned, because the base d builds its logger
        // from getRequestMsg, which calls mMsgModel.build().
        d("senddata:" + message.toString());
    }

    /**
     * Maps 1, 2 and 3 to peer, group and peers; any other value gives null.
     */
    private RecverType getRecverType(int type) {
        RecverType recverType = null;
        switch (type) {
            case 1:
                recverType = RecverType.EN_RECVER_TYPE_PEER;
                break;
            case 2:
                recverType = RecverType.EN_RECVER_TYPE_GROUP;
                break;
            case 3:
                recverType = RecverType.EN_RECVER_TYPE_PEERS;
                break;

        }
        return recverType;

    }


    @Override
    protected CmdId getCmdId() {
        return CmdId.EN_CMD_ID_SEND_MSG;
    }

    @Override
    public ReqSendMsg getRequestMsg() {
        return new ReqSendMsg.Builder().msg(mMsgModel.build()).build();
    }

    @Override
    protected ProtoAdapter<RspSendMsg> getParser() {
        return RspSendMsg.ADAPTER;
    }

}
