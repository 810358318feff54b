/*
 * Sends an empty ReqFresh under EN_CMD_ID_FRESH, built anew on each getRequestMsg call, and
 * decodes the reply with RspFresh's adapter. Both the decoded reply and any failure code are
 * ignored, and priority stays at the base value 0.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.ReqFresh;
import com.bilibili.bplus.im.protobuf.RspFresh;
import com.squareup.wire.ProtoAdapter;

public class AppOpenStatisticConveyor extends BasePBConveyor<ReqFresh, RspFresh> {
    @Override
    protected void onReceive(RspFresh rspFresh) {
    }

    @Override
    public void onFailed(int code) {
    }

    @Override
    protected ProtoAdapter<RspFresh> getParser() {
        return RspFresh.ADAPTER;
    }

    @Override
    protected CmdId getCmdId() {
        return CmdId.EN_CMD_ID_FRESH;
    }

    @Override
    public ReqFresh getRequestMsg() {
        return new ReqFresh.Builder().build();
    }
}
