/* Stand-in for the Oppo push SDK's message service (not served): the app turns it on and off by class; nothing binds to it here. */
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
