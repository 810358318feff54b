/*
 * API exception for live-streaming calls. It extends the general API exception with named error
 * codes for rooms, phone binding, SMS limits, captcha and carrier free-data failures, and its
 * constructors delegate unchanged to the base.
 */
package com.bilibili.bilibililive.api.exceptions;

import com.bilibili.api.BiliApiException;

public class LiveBiliApiException extends BiliApiException {

    /**
     * This code has no description and is a separate value from E_LIVE_ROOM_NOT_EXIST below, so
     * the two are not interchangeable in comparisons.
     */
    public static final int E_LIVESTREAMING_ROOM_NOT_EXISTS = -700;
    /**
     * 直播间被封禁
     */
    public static final int E_ROOM_LOCKED = -701;
    /**
     * 直播间标题不合法
     */
    public static final int E_TITLE_INVALID = -702;
    /**
     * 请先绑定手机号
     */
    public static final int E_NEED_BIND_PHONE = -800;
    /**
     * 直播间被冻结
     */
    public static final int E_LIVE_ROOM_FROZEN = -801;
    /**
     * 短信发送频率限制
     */
    public static final int E_SMS_LIMIT = -110;
    /**
     * 验证码错误
     */
    public static final int E_CAPTCHA_IS_NOT_MATCH = -105;

    /**
     * 直播间不存在
     */
    public static final int E_LIVE_ROOM_NOT_EXIST = 1002001;

    /**
     * 联通免流失败
     */
    public static final int E_UNICOM_FREE_FAILED = -9001;

    /**
     * Fixed serialization id, so serialized instances stay readable across builds of this class.
     */
    private static final long serialVersionUID = -4032549134925259473L;

    public LiveBiliApiException() {
        super();
    }

    public LiveBiliApiException(String detailMessage) {
        super(detailMessage);
    }

    public LiveBiliApiException(int code) {
        super(code);
    }

    public LiveBiliApiException(int code, String detailMessage) {
        super(code, detailMessage);
    }

    public LiveBiliApiException(int code, String detailMessage, Throwable throwable) {
        super(code, detailMessage, throwable);
    }

    public LiveBiliApiException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Builds a new instance from the given exception's mCode, getMessage() and getCause(); the
     * given exception is left as is.
     */
    public static LiveBiliApiException cloneFromBaseApiException(BiliApiException ec) {
        return new LiveBiliApiException(ec.mCode, ec.getMessage(), ec.getCause());
    }

}
