/*
 * Stand-in for the WeChat payment channel: billing is not rebuilt here and there is no WeChat app
 * to hand the order to, so every payment ends unpaid, with the channel reported as unsupported.
 */
package com.bilibili.lib.bilipay.domain.cashier.channel;

import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;

public class WechatChannel extends BaseChannel {

    @Override
    public void doPay(ChannelPayInfo info, PayCallback callback) {
        if (callback != null) {
            callback.onResult(PayStatus.FAIL_CHANNEL_UNSUPPORT, null, Integer.MIN_VALUE, null);
        }
    }
}
