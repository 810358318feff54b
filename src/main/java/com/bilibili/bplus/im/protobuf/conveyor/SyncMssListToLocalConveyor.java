/*
 * Sends a ReqGetMss under EN_CMD_ID_SYNC_GET_MSS, carrying the stored timestamp as ts, with a new
 * request built on each getRequestMsg call. Priority stays at the base value 0; reply and failure
 * handling are left to subclasses.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.ReqGetMss;
import com.bilibili.bplus.im.protobuf.RspGetMss;
import com.squareup.wire.ProtoAdapter;

public abstract class SyncMssListToLocalConveyor extends BasePBConveyor<ReqGetMss, RspGetMss> {

    private long maxTS;
    public SyncMssListToLocalConveyor(long ts) {
        maxTS = ts;
    }

    @Override
    public ReqGetMss getRequestMsg() {
        ReqGetMss req = new ReqGetMss.Builder().ts(maxTS).build();
        return req;
    }

    @Override
    protected ProtoAdapter<RspGetMss> getParser() {
        return RspGetMss.ADAPTER;
    }

    @Override
    protected CmdId getCmdId() {
        return CmdId.EN_CMD_ID_SYNC_GET_MSS;
    }
}
