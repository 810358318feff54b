package com.bilibili.bplus.im.protobuf.conveyor.priority;

import com.squareup.wire.Message;

import okio.ByteString;

/**
 * A request sent on the IM socket that waits for its reply: the dispatcher finds it again by its
 * client request id and hands it the reply's payload or the server's error.
 */
public interface SendPackListener {
    Message getRequestMsg();

    long getClentReqId();

    int getPriority();

    void setErrMsg(String errMsg);

    void onSuccess(ByteString payload);

    void onFailed(int code);

    void printOnReceive();

    void printDoSent();

    void printOnFailed(int code);
}
