/*
 * Sends one MssItem, given non-null at construction, as the item of a ReqUpdateMss under
 * EN_CMD_ID_SYNC_UPD_MSS. Each getRequestMsg call builds a new request around the same stored
 * item. Priority stays at the base value 0, and replies and failures are handled by subclasses.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import android.support.annotation.NonNull;

import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.MssItem;
import com.bilibili.bplus.im.protobuf.ReqUpdateMss;
import com.bilibili.bplus.im.protobuf.RspUpdateMss;
import com.squareup.wire.ProtoAdapter;

public abstract class UpdateMssListConveyor extends BasePBConveyor<ReqUpdateMss, RspUpdateMss> {

    MssItem mss;
    public UpdateMssListConveyor(@NonNull MssItem mss) {
        this.mss = mss;
    }

    @Override
    public ReqUpdateMss getRequestMsg() {
        ReqUpdateMss updMess = new ReqUpdateMss.Builder().item(mss).build();
        return updMess;
    }

    @Override
    protected ProtoAdapter<RspUpdateMss> getParser() {
        return RspUpdateMss.ADAPTER;
    }

    @Override
    protected CmdId getCmdId() {
        return CmdId.EN_CMD_ID_SYNC_UPD_MSS;
    }
}
