/*
 * Handshake exchange that sends a ReqHands carrying only the uid under EN_CMD_ID_SHAKE_HAND at
 * priority 2. Because the request is a ReqHands, the base conveyor sends this payload and parses
 * its reply without encryption.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.ReqHands;
import com.bilibili.bplus.im.protobuf.RspHands;
import com.squareup.wire.ProtoAdapter;

public abstract class SkeyConveyor extends BasePBConveyor<ReqHands, RspHands> {
    ReqHands mReqHands;

    @Override
    protected CmdId getCmdId() {
        return CmdId.EN_CMD_ID_SHAKE_HAND;
    }

    public SkeyConveyor(long uid) {
        mReqHands = new ReqHands.Builder().uid(uid).build();
    }

    @Override
    public ReqHands getRequestMsg() {
        return mReqHands;
    }

    @Override
    protected ProtoAdapter<RspHands> getParser() {
        return RspHands.ADAPTER;
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
