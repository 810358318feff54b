/*
 * Plain data holder for one player feedback report: room and user ids, the chosen feedback item,
 * error code and text, player and renderer settings, network and device details, and play state.
 * Two nested types each hold a response code and a message, and the room-status one also holds an
 * HTTP code. There is no logic or validation here.
 */
package com.bilibili.bililive.videoliveplayer.feedback;

import android.support.annotation.Keep;

@Keep
public class PlayerFeedbackInfo {
    public long roomId;
    public long userId;
    public String feedbackId;
    public String feedbackContent;
    /**
     * 问题类型
     */
    public String type;
    public String time;
    /**
     * 错误码
     */
    public int errorCode;
    /**
     * 错误说明
     */
    public String errorDesc;
    /**
     * 播放器内核
     */
    public int player;
    /**
     * 渲染方式
     */
    public int renderer;

    /**
     * Both error objects stay null unless a caller assigns them.
     */
    public GetRoomStatusError roomStatusError;

    public GetPlayUrlError playUrlError;

    /**
     * 网络信息
     */
    public String network;
    public String wifiMac;
    public String bssId;
    public String localIp;
    public String localDns;

    public String currentQuality;
    public String playUrl;
    public String roomStatus;

    /**
     * 移动设备ID
     */
    public String deviceId;
    /**
     * APP版本
     */
    public String appVersion;

    @Keep
    public static class GetPlayUrlError {
        public int responseCode;
        public String errorMsg;
    }

    @Keep
    public static class GetRoomStatusError {
        public int responseCode;
        public int httpCode;
        public String errorMsg;
    }
}
