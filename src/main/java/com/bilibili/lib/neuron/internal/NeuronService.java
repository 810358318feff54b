/*
 * Background service that receives tracking events and redirect settings through intents and
 * forwards them to the dispatcher on a handler. Each start cancels the pending self-stop and
 * schedules a new one. The service therefore stays up two minutes after the last start with an
 * intent, or thirty seconds after a start without one. It never binds and asks not to be recreated
 * after being killed.
 */
package com.bilibili.lib.neuron.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ConfigManager;
import app.player.FeatureSwitch;
import app.player.HandlerFactory;

import com.bilibili.lib.neuron.internal.model.NeuronEvent;
import com.bilibili.lib.neuron.model.config.RedirectConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

public abstract class NeuronService extends Service {

    /**
     * Posted with a delay and removed on each start, so only the latest start decides when the
     * service stops.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopSelf();
        }
    };

    private final boolean debug = ConfigManager.getInstance().getConfig().debug;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handler key 1 is the same key NeuronDispatcher asks for.
        Handler handler = HandlerFactory.getHandler(1);
        handler.removeCallbacks(stopRunnable);
        if (intent != null) {
            // The event task is posted before the stop, and the stop waits two minutes, giving the
            // work time to run.
            handler.post(createEventTask(intent));
            handler.postDelayed(stopRunnable, 2 * 60 * 1000);
        } else {
            // A start without an intent carries no work, so the stop comes after 30 seconds.
            handler.postDelayed(stopRunnable, 30 * 1000);
        }
        // Tells the system not to recreate the service after it is killed unless new intents
        // arrive.
        return START_NOT_STICKY;
    }

    @NonNull
    private Runnable createEventTask(final Intent intent) {
        return new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so the error report can include the id whenever reading
                // it succeeded.
                String eventId = null;
                try {
                    eventId = intent.getStringExtra("com.bilibili.EXTRA_NEURON_DATA_EVENT_ID");
                    NeuronEvent event = intent.getParcelableExtra("com.bilibili.EXTRA_NEURON_DATA");
                    ArrayList<NeuronEvent> arrays = intent.getParcelableArrayListExtra("com.bilibili.EXTRA_NEURON_ARRAY_DATA");
                    // The single event, the list and the redirect config are independent. One
                    // intent may carry any mix of them, and each part is handled in that order.
                    List<NeuronEvent> toDispatch = filterNonNull(arrays);
                    RedirectConfig config = intent.getParcelableExtra("com.bilibili.EXTRA_NEURON_REDIRECT_CONFIG");
                    if (event != null) {
                        if (debug) {
                            BLog.v("neuron.service", "Incoming single event.");
                        }
                        NeuronDispatcher.getInstance(NeuronService.this).dispatch(event);
                    }
                    if (toDispatch != null && !toDispatch.isEmpty()) {
                        if (debug) {
                            BLog.v("neuron.service", "Incoming " + toDispatch.size() + " events.");
                        }
                        NeuronDispatcher.getInstance(NeuronService.this).dispatch(toDispatch);
                    }
                    if (config != null) {
                        NeuronDispatcher.getInstance(NeuronService.this).updateRedirect(config);
                        // Feature switches are refreshed after the redirect config is applied.
                        FeatureSwitch.getInstance().refresh();
                    }
                } catch (Throwable t) {
                    Map<String, String> data = new HashMap<>();
                    if (eventId != null) {
                        data.put("eventId", eventId);
                    }
                    ConfigManager.getInstance().reportError(t, data);
                }
            }
        };
    }

    @Nullable
    private List<NeuronEvent> filterNonNull(@Nullable List<NeuronEvent> list) {
        if (list == null) {
            return null;
        }
        List<NeuronEvent> filtered = new ArrayList<>();
        for (NeuronEvent event : list) {
            if (event != null) {
                filtered.add(event);
            } else {
                BLog.e("neuron.service", "Receive null item from list.");
            }
        }
        return filtered;
    }
}
