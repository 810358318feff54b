/*
 * Stand-in for one of the JPush SDK's components (not served): the app turns it on and off by
 * class; with no JPush server here it has nothing to do.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
