/*
 * Wraps a playback failure with a type code, an error code and the media source it concerns. The
 * message is taken from the cause once, at construction, and getTypeMessage turns the type into a
 * fixed key string.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import android.support.annotation.Nullable;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

public final class PlayerException extends Exception {
    public static final int ERROR_TYPE_QUERY_URL_FAIL = 0;//请求Url失败
    public static final int ERROR_TYPE_QUERY_URL_OFF = 1;//此稿件已下架
    public static final int ERROR_TYPE_NO_ONE_CAN_PLAY = 2;//无法播放
    public static final int ERROR_TYPE_TYPE_10_TIMES = 3;//重试10次
    public static final int ERROR_TYPE_OTHER = 4;//其他
    public static final int ERROR_TYPE_IJK = 5;//ijk错误
    public static final int ERROR_TYPE_CDN_ALL_FAIL = 6;//cdn全部失败
    public static final int ERROR_TYPE_QUERY_URL_LIMITED = 7;// 此视频已设为会员专属
    public static final int ERROR_TYPE_QUERY_URL_FORBIDDEN = 8;//player请求不合法

    public static final int ERROR_CODE_NULL = 349857239;

    private final int type;
    private final int errorCode;
    /**
     * Not final: setToken can attach or replace the source after construction, and it may be null.
     */
    private MediaSource token;
    /**
     * Stays empty when no cause is given. Otherwise it takes the cause's message, which may itself
     * be null.
     */
    private String msg = "";

    public PlayerException(int type, MediaSource token, @Nullable Throwable cause, int errorCode) {
        super(cause);
        if (cause != null) {
            msg = cause.getMessage();
        }
        this.type = type;
        this.token = token;
        this.errorCode = errorCode;
    }

    public int getType() {
        return type;
    }

    @Nullable
    public MediaSource getToken() {
        return token;
    }

    public void setToken(MediaSource token) {
        this.token = token;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // super(cause) would make the message the cause's toString. This returns the captured msg
        // instead, for example "" when there was no cause.
        return msg;
    }


    public String getTypeMessage() {
        String errorMsg = "";
        // A type without a case, such as any value outside 0 to 8, gives an empty string.
        switch (type) {
            case ERROR_TYPE_QUERY_URL_FAIL:
                errorMsg = "error_type_query_url_fail";
                break;
             case ERROR_TYPE_QUERY_URL_OFF:
                errorMsg = "error_type_query_url_off";
                break;
             case ERROR_TYPE_QUERY_URL_FORBIDDEN:
                errorMsg = "error_type_query_url_forbidden";
                break;
             case ERROR_TYPE_QUERY_URL_LIMITED:
                errorMsg = "error_type_query_url_limited";
                break;
             case ERROR_TYPE_NO_ONE_CAN_PLAY:
                errorMsg = "error_type_no_one_can_play";
                break;
             case ERROR_TYPE_TYPE_10_TIMES:
                errorMsg = "error_type_type_10_times";
                break;
             case ERROR_TYPE_OTHER:
                errorMsg = "error_type_other";
                break;
             case ERROR_TYPE_IJK:
                errorMsg = "error_type_ijk";
                 break;
             case ERROR_TYPE_CDN_ALL_FAIL:
                errorMsg = "error_type_cdn_all_fail";
                break;
        }
        return errorMsg;
    }
}
