/*
 * Pairs RspSearch's adapter with the base exchange and ignores decoded replies. Here the request
 * message and the command id are both null, and failure handling is left to subclasses.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.ReqSearch;
import com.bilibili.bplus.im.protobuf.RspSearch;
import com.squareup.wire.ProtoAdapter;

public abstract class SearchConveyor extends BasePBConveyor<ReqSearch, RspSearch> {

    @Override
    public ReqSearch getRequestMsg() {
        return null;
    }

    @Override
    protected ProtoAdapter<RspSearch> getParser() {
        return RspSearch.ADAPTER;
    }

    @Override
    protected void onReceive(RspSearch protoResp) {
    }

    @Override
    protected CmdId getCmdId() {
        return null;
    }
}
