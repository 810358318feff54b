package com.bilibili.lib.push;

import android.content.Context;

import com.huawei.hms.support.api.push.PushReceiver;

/**
 * Hears the token that Huawei's push services give and hands it to the Huawei channel.
 */
public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onToken(Context context, String token) {
        PushRegistry registry = PushSdk.getInstance().getRegistry();
        if (registry instanceof HuaweiPushRegistry) {
            ((HuaweiPushRegistry) registry).onTokenReceived(context, token);
        }
    }
}
