/*
 * Builds a logout request once from the given device id and uid, with the device type fixed to the
 * Android enum value, and sends it under EN_CMD_ID_LOGOUT at priority 2. The reply is decoded with
 * RspLogin's adapter, the same one the login uses. The decoded reply and any failure are both
 * ignored.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.DeviceType;
import com.bilibili.bplus.im.protobuf.ReqLogout;
import com.bilibili.bplus.im.protobuf.RspLogin;
import com.squareup.wire.ProtoAdapter;

public class LogoutConveyor extends BasePBConveyor<ReqLogout, RspLogin> {
    ReqLogout mReqLogout;
    public LogoutConveyor(String localDeviceId, long uid) {
        mReqLogout = new ReqLogout.Builder()
                .dev_id(localDeviceId)
                .uid(uid)
                .dev_type(DeviceType.EN_DEV_TYPE_ANDROID.getValue()).build();
    }

    @Override
    protected void onReceive(RspLogin rspSkey) {
    }

    @Override
    public void onFailed(int code) {
    }

    @Override
    public ReqLogout getRequestMsg() {
        return mReqLogout;
    }

    @Override
    protected ProtoAdapter<RspLogin> getParser() {
        return RspLogin.ADAPTER;
    }

    @Override
    protected CmdId getCmdId() {
        return CmdId.EN_CMD_ID_LOGOUT;
    }


    @Override
    public int getPriority() {
        return 2;
    }

}
