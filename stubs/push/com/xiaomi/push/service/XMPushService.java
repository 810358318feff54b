/* Stand-in for the Xiaomi push SDK's service (not served): the app turns it on and off by class; nothing binds to it here. */
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XMPushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
