/*
 * Requests a batch of messages with a request built once from the caller's uid. The last known
 * sequence number goes in client_seqno, the batch size in msg_count, and has_self is set true. It
 * runs at priority 1 and ignores failures. Handling the decoded RspMsgSync is left to subclasses.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.ReqMsgSync;
import com.bilibili.bplus.im.protobuf.RspMsgSync;
import com.squareup.wire.ProtoAdapter;

public abstract class MsgSyncConveyor extends BasePBConveyor<ReqMsgSync, RspMsgSync> {

    ReqMsgSync mReqMsgSync;
    public MsgSyncConveyor(long uid, long lastSeq, int msgCountOnce) {
         mReqMsgSync = new ReqMsgSync.Builder().client_seqno(lastSeq)
                .msg_count(msgCountOnce)
                .has_self(true)
                .uid(uid)
                .build();
    }

    @Override
    protected CmdId getCmdId() {
        return CmdId.EN_CMD_ID_SYNC_MSG;
    }

    @Override
    public ReqMsgSync getRequestMsg() {
        return mReqMsgSync;
    }

    @Override
    protected ProtoAdapter<RspMsgSync> getParser() {
        return RspMsgSync.ADAPTER;
    }

    @Override
    public void onFailed(int code) {
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
