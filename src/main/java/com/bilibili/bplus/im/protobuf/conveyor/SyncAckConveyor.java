/*
 * Acknowledges synced messages by sending a ReqSyncAck whose client_seqno is the constructor's
 * value, built once and sent under EN_CMD_ID_SYNC_ACK at priority 1. The decoded reply and any
 * failure code are both ignored.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.ReqSyncAck;
import com.bilibili.bplus.im.protobuf.RspSyncAck;
import com.squareup.wire.ProtoAdapter;

public class SyncAckConveyor extends BasePBConveyor<ReqSyncAck, RspSyncAck> {

    ReqSyncAck req;
    public SyncAckConveyor(long v) {
        req = new ReqSyncAck.Builder().client_seqno(v).build();
    }

    @Override
    protected CmdId getCmdId() {
        return CmdId.EN_CMD_ID_SYNC_ACK;
    }

    @Override
    public ReqSyncAck getRequestMsg() {
        return req;
    }

    @Override
    protected void onReceive(RspSyncAck protoResp) {

    }

    @Override
    public void onFailed(int code) {

    }

    @Override
    protected ProtoAdapter<RspSyncAck> getParser() {
        return RspSyncAck.ADAPTER;
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
