/* Stand-in for the Huawei push message service (not served): the app turns it on and off by class; nothing binds to it here. */
package com.huawei.hms.support.api.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMsgService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
