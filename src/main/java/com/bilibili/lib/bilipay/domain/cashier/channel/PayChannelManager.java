/*
 * Enum singleton that decides which payment channel names the running app build supports and
 * creates a fresh PaymentChannel for a given name.
 */
package com.bilibili.lib.bilipay.domain.cashier.channel;

import com.bilibili.api.BiliConfig;
import com.facebook.common.internal.ImmutableList;

public enum  PayChannelManager {

    INSTANCE;

    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_WECHAT = "wechat";
    public static final String CHANNEL_QQ = "qpay";
    public static final String CHANNEL_BP = "bp";
    public static final String CHANEL_HUABEI = "huabei";
    public static final String CHANEL_WEB_COMMON = "common_web";
    public static final String CHANNEL_ALI_WITHHOLD="ali_withhold";//自动续费的支付宝渠道
    private static final String MOBI_APP_BLUE = "android_b";//蓝版 支持 支付宝 花呗 通用网页 B币
    /**
     * Fixed once in the enum constructor from BiliConfig.getMobiApp(), so it never changes
     * afterwards.
     */
    private final ImmutableList<String> channelList;

    PayChannelManager() {
        // The android_b build gets a list without wechat and qpay. Every other value, null
        // included, gets all seven names.
        if (MOBI_APP_BLUE.equals(BiliConfig.getMobiApp())) {//蓝版 支持 支付宝 花呗 通用网页
            channelList = ImmutableList.of(CHANNEL_ALIPAY, CHANNEL_BP, CHANEL_HUABEI, CHANEL_WEB_COMMON, CHANNEL_ALI_WITHHOLD);
        } else {
            channelList = ImmutableList.of(CHANNEL_ALIPAY, CHANNEL_WECHAT, CHANNEL_QQ, CHANNEL_BP, CHANEL_HUABEI, CHANEL_WEB_COMMON, CHANNEL_ALI_WITHHOLD);
        }
    }

    /**
     * Returns a new instance on each call and does not consult channelList, so a name outside the
     * list, such as wechat on android_b, still gets a channel. alipay, huabei and ali_withhold all
     * yield AliPayChannel, and an unknown or null name yields null.
     */
    public PaymentChannel getPaymentChannel(String channelName) {
        if (CHANNEL_ALIPAY.equals(channelName)) {
            return new AliPayChannel();
        } else if (CHANNEL_WECHAT.equals(channelName)) {
            return new WechatChannel();
        } else if (CHANNEL_QQ.equals(channelName)) {
            return new QqChannel();
        } else if (CHANNEL_BP.equals(channelName)) {
            return new BpChannel();
        } else if (CHANEL_HUABEI.equals(channelName)) {
            return new AliPayChannel();
        } else if (CHANEL_WEB_COMMON.equals(channelName)) {
            return new WebPaymentChannel();
        } else if (CHANNEL_ALI_WITHHOLD.equals(channelName)) {
            return new AliPayChannel();
        } else {
            return null;
        }
    }

    public boolean isSupportChannel(String channelName) {
        return channelList.contains(channelName);
    }
}
