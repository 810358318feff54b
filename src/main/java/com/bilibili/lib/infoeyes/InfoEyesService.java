/*
 * Unbound started service that reports the event data in each start intent through InfoEyesHandler
 * on the worker handler. It stops itself after a period with no new starts.
 */
package com.bilibili.lib.infoeyes;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import app.player.HandlerFactory;

import java.util.List;

public abstract class InfoEyesService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Handler handler = HandlerFactory.getHandler(1);
        // Cancelling the pending stop on every start restarts the idle timer, so the service lives
        // until two minutes after its last event intent.
        handler.removeCallbacks(stopTask);
        if (intent != null) {
            handler.post(createEventTask(intent));
            handler.postDelayed(stopTask, 120000L); // 2min 后关
        } else {
            // A null intent carries no data, so only a 30-second stop is scheduled.
            handler.postDelayed(stopTask, 30000L);//30s
        }
        return Service.START_NOT_STICKY;
    }

    private Runnable createEventTask(final Intent intent) {
        return new Runnable() {
            @Override
            public void run() {
                // An intent may carry a single event, a list, or both; each part present is
                // reported with false as the second argument.
                InfoEyesEvent data = intent.getParcelableExtra("com.bilibili.EXTRA_INFOEYE_DATA");
                List<InfoEyesEvent> dataList = intent.getParcelableArrayListExtra("com.bilibili.EXTRA_INFOEYE_ARRAY_DATA");
                if (data != null)
                    InfoEyesHandler.getInstance(InfoEyesService.this).reportEvent(data, false);
                if (dataList != null && !dataList.isEmpty())
                    InfoEyesHandler.getInstance(InfoEyesService.this).reportEvents(dataList, false);
            }
        };
    }

    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };
}
