/*
 * Builds the login request once, in the constructor, from the values in ImPreferences, and sends
 * it under EN_CMD_ID_LOGIN at priority 2, decoding replies with RspLogin's adapter. auto_login is
 * 0 when isMustLogin is true and 1 otherwise. Device id and channel become strings through
 * concatenation, and fast_token is set only for a non-empty token. Reply and failure handling are
 * left to subclasses.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import android.text.TextUtils;

import app.player.ImLogger;
import app.player.ImPreferences;

import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.ReqLogin;
import com.bilibili.bplus.im.protobuf.RspLogin;
import com.squareup.wire.ProtoAdapter;

/**
 * 客户端登录
 */
public abstract class CommonLoginConveyor extends BasePBConveyor<ReqLogin, RspLogin> {

    protected ReqLogin mReqLogin;

    public CommonLoginConveyor(ImPreferences preferences) {
        ReqLogin.Builder builder = new ReqLogin.Builder()
                .uid(preferences.getUserId())
                .access_key(preferences.getAccountName())
                .dev_id("" + preferences.getDeviceId())
                .dev_type(preferences.getClientType())
                .auto_login(preferences.isMustLogin() ? 0 : 1)
                .version("" + preferences.getChannel());
        d("uid:"+ preferences.getUserId()
                            +" deviceId:" + preferences.getDeviceId()
                            +" isMustLogin:" + preferences.isMustLogin()
                            + " devicetype:" + preferences.getClientType());
        if (!TextUtils.isEmpty(preferences.getToken())) {
            builder.fast_token(preferences.getToken());
        }
        mReqLogin = builder.build();
    }

    @Override
    public ReqLogin getRequestMsg() {
        return mReqLogin;
    }

    @Override
    protected ProtoAdapter<RspLogin> getParser() {
        return RspLogin.ADAPTER;
    }

    @Override
    protected CmdId getCmdId() {
        return CmdId.EN_CMD_ID_LOGIN;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    /**
     * The constructor logs before mReqLogin is assigned, and the base d would build its logger
     * from getRequestMsg, which is still null at that point. The logger created here is then
     * reused by the other logging helpers.
     */
    @Override
    protected void d(String msg) {
        if (mLogger == null) {
            mLogger = ImLogger.getLogger("ReqLogin");
        }
        mLogger.debug(msg);
    }
}
