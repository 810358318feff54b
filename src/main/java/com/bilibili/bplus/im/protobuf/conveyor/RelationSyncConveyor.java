/*
 * Asks for relation changes after a given sequence number, stored as client_relation_oplog_seqno
 * in a request built once in the constructor. It is sent under EN_CMD_ID_SYNC_RELATION at priority
 * 2. The decoded reply is ignored here, and failure handling is left to subclasses.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.ReqRelationSync;
import com.bilibili.bplus.im.protobuf.RspRelationSync;
import com.squareup.wire.ProtoAdapter;

public abstract class RelationSyncConveyor extends BasePBConveyor<ReqRelationSync, RspRelationSync> {
    ReqRelationSync mReq;

    public RelationSyncConveyor(long seqno) {
        mReq = new ReqRelationSync.Builder().client_relation_oplog_seqno(seqno).build();
    }


    @Override
    protected void onReceive(RspRelationSync rspSkey) {
    }

    @Override
    public ReqRelationSync getRequestMsg() {
        return mReq;
    }

    @Override
    protected ProtoAdapter<RspRelationSync> getParser() {
        return RspRelationSync.ADAPTER;
    }

    @Override
    protected CmdId getCmdId() {
        return CmdId.EN_CMD_ID_SYNC_RELATION;
    }


    @Override
    public int getPriority() {
        return 2;
    }


}
