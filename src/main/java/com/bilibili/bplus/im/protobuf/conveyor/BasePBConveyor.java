/*
 * Base for one request/response exchange over the IM connection: a subclass supplies the request,
 * its command id, the reply adapter and the onReceive handler. generateMsgBody wraps the encoded
 * request in a MsgBody with service "conn", method 1 and a per-instance client request id. It
 * encrypts the payload with ImPreferences.getSkey() unless the request is a ReqHands. onSuccess
 * reverses this: it decrypts under the same rule, decodes with getParser, and passes the result
 * through ObjectFiller to onReceive, or else calls onFailed(-1002). The request id and the logger
 * are created lazily and kept per instance.
 */
package com.bilibili.bplus.im.protobuf.conveyor;

import app.player.ErrorReporter2;
import app.player.ImLogger;
import app.player.ImPreferences;
import app.player.ObjectFiller;

import com.bilibili.bilibililive.socket.encrypt.IMEncrypt;
import com.bilibili.bplus.im.protobuf.CmdId;
import com.bilibili.bplus.im.protobuf.MsgBody;
import com.bilibili.bplus.im.protobuf.ReqHands;
import com.bilibili.bplus.im.protobuf.conveyor.priority.SendPackListener;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.util.Random;

import okio.ByteString;

public abstract class BasePBConveyor<Q extends Message, P extends Message> implements SendPackListener {
    protected abstract ProtoAdapter<P> getParser();

    protected abstract CmdId getCmdId();

    @Override
    public abstract Q getRequestMsg();

    protected abstract void onReceive(P protoResp);

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    private static final Random sReqIdRandom = new Random();

    public static int generatorReqId() {
        // One shared generator is used, so calls in the same millisecond still get different ids.
        return sReqIdRandom.nextInt();
    }

    /**
     * The client request id is cached on first use, so building the body again reuses the same
     * cli_req_id while the payload is re-encoded.
     */
    public MsgBody generateMsgBody() {
        return new MsgBody.Builder()
                .cmd(getCmdId().getValue())
                .service("conn")
                .method(1)
                .cli_req_id(getClentReqId())
                .payload(
                        isNeedEncodeDecode() ?
                                ByteString.of(IMEncrypt.encode(ImPreferences.getSkey(), getRequestMsg().encode()))
                                :
                                ByteString.of(getRequestMsg().encode()))
                .build();
    }

    // The handshake request is sent in plain form; everything else is encrypted
    private boolean isNeedEncodeDecode() {
        Class requestMsgClass = getRequestMsg().getClass();
        boolean needEncodeDecode = !requestMsgClass.equals(ReqHands.class);
        return needEncodeDecode;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void onSuccess(ByteString bs) {
        try {
            // The reply follows the same request-class rule as the outgoing payload, so a
            // handshake reply is parsed from plain bytes.
            byte[] respData = isNeedEncodeDecode() ?
                    IMEncrypt.decode(ImPreferences.getSkey(), bs.toByteArray())
                    :
                    bs.toByteArray();
            P rspProto = getParser().decode(respData);
            if (rspProto != null) {
                printOnReceive();
                onReceive((P) new ObjectFiller<>(rspProto).build());
            } else {
                printOnFailed(-1002);
                onFailed(-1002);
            }
        } catch (Exception e) {
            // An exception from decryption, decoding or onReceive itself is reported and then
            // turned into the same -1002 failure that a null decode result gives.
            ErrorReporter2.report(e);
            printOnFailed(-1002);
            onFailed(-1002);
        }
    }

    @Override
    public void printOnReceive() {
        v("onReceive");
    }

    @Override
    public void printDoSent() {
        v("printDoSent");
    }

    @Override
    public void printOnFailed(int code) {
        if (mLogger == null) {
            mLogger = ImLogger.getLogger(getRequestMsg());
        }
        mLogger.error("onFailed code:" + code);
    }

    private String errMsg;

    @Override
    public long getClentReqId() {
        // 0 marks the id as unset, so a random draw of 0 is replaced by a new draw on the next
        // call; negative ints are sign-extended into the long.
        if (mClientReqId == 0) {
            mClientReqId = BasePBConveyor.generatorReqId();
        }
        return mClientReqId;
    }

    private long mClientReqId;

    ImLogger mLogger;

    /**
     * Each logging helper creates mLogger on first use from the current request message; d and v
     * both log at debug level.
     */
    protected void d(String msg) {
        if (mLogger == null) {
            mLogger = ImLogger.getLogger(getRequestMsg());
        }
        mLogger.debug(msg);
    }

    protected void v(String msg) {
        if (mLogger == null) {
            mLogger = ImLogger.getLogger(getRequestMsg());
        }
        mLogger.debug(msg);
    }

    protected void e(String msg) {
        if (mLogger == null) {
            mLogger = ImLogger.getLogger(getRequestMsg());
        }
        mLogger.error(msg);
    }
}
