/*
 * Stand-in for one of the JPush SDK's components (not served): the app turns it on and off by
 * class; with no JPush server here it has nothing to do.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DaemonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
