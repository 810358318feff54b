/*
 * Wraps a payment reply whose success flag is errno rather than the inherited code. The setters
 * copy errno into code and msg into message, so readers of the base fields still see the values.
 */
package com.bilibili.lib.bilipay.domain.api;

import android.support.annotation.Keep;

import app.player.ErrorReporter2;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.okretro.GeneralResponse;

@Keep
public class PaymentResponse<T> extends GeneralResponse<T> {
    private static final int CASE_OVER_FLOW_ERROR_CODE = -9889;
    public long errno;

    /**
     * Excluded from JSON both ways, so success is always computed from errno and never read from a
     * field.
     */
    @Override
    @JSONField(serialize = false, deserialize = false)
    public boolean isSuccess() {
        return errno == 0;
    }

    public long getErrno() {
        return errno;
    }

    public void setErrno(long errno) {
        this.errno = errno;
        //兼容code字段
        try {
            // errno is a long but code is an int: 3000000000 fails parseInt, the error is
            // reported, and code becomes -9889.
            this.code = Integer.parseInt(String.valueOf(errno));
        }catch (Exception e){
            ErrorReporter2.report(e);
            this.code = CASE_OVER_FLOW_ERROR_CODE;
        }
    }

    public String msg;

    public String showMsg;

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
        //兼容 message 字段
        this.message = msg;
    }

    public String getShowMsg() {
        return showMsg == null ? "" : showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }
}
