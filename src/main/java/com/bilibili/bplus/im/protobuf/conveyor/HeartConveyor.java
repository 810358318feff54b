/*
 * Heartbeat exchange at priority 2. Each getRequestMsg call builds a new ReqHeartbeat with both
 * sequence numbers at 0 and the background flag fixed at construction. Replies are ignored, and
 * failures are only logged at error level.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.ReqHeartbeat;
import com.bilibili.bplus.im.protobuf.RspHeartbeat;
import com.squareup.wire.ProtoAdapter;

/**
 * 心跳
 */
public class HeartConveyor extends BasePBConveyor<ReqHeartbeat, RspHeartbeat> {
    /**
     * 1后台；0前台
     */
    Integer mBackground;

    public HeartConveyor(boolean background) {
        mBackground = background ? 1 : 0;
    }

    @Override
    protected void onReceive(RspHeartbeat protoResp) {
    }

    @Override
    public void onFailed(int code) {
        e("onFailed :" + code);
    }

    @Override
    protected CmdId getCmdId() {
        return CmdId.EN_CMD_ID_HEARTBEAT;
    }


    @Override
    public ReqHeartbeat getRequestMsg() {
        return new ReqHeartbeat.Builder().msg_seqno(0L).op_seqno(0L).background(mBackground).build();
    }

    @Override
    protected ProtoAdapter<RspHeartbeat> getParser() {
        return RspHeartbeat.ADAPTER;
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
