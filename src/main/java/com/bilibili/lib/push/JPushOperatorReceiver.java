package com.bilibili.lib.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the answers of JPush's alias calls; they are only logged.
 */
public class JPushOperatorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLogger.d("JPushOperatorReceiver", String.valueOf(intent.getExtras()));
    }
}
