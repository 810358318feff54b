package com.bilibili.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the messages that Huawei's push services pass on; like JPush's, they are not handled.
 */
public class HuaweiMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLogger.v("HuaweiMessageReceiver", String.valueOf(intent.getAction()));
    }
}
