/*
 * Queues tracking events and sends them out on a timer. dispatch hands events to the producer and
 * saves them in storage. A self-rescheduling poll reads batches of realtime and non-realtime
 * events from storage and passes them to the consumer, whose receipts come back through
 * onConsumed. Each receipt updates event caching, traffic statistics and the traffic policy that
 * sets the poll interval and batch size. One instance is built lazily and starts polling from its
 * constructor.
 */
package com.bilibili.lib.neuron.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import app.player.ConfigManager;
import app.player.ConsumeListener;
import app.player.ConsumePolicy;
import app.player.ConsumeReceipt;
import app.player.EventConsumer;
import app.player.EventProducer;
import app.player.HandlerFactory;
import app.player.InternalMonitor;

import com.bilibili.lib.neuron.internal.model.NeuronEvent;
import com.bilibili.lib.neuron.internal.storage.EventStorage;
import com.bilibili.lib.neuron.internal.storage.NeuronEventStore;
import com.bilibili.lib.neuron.internal.traffic.TrafficMonitor;
import com.bilibili.lib.neuron.internal.traffic.TrafficPolicy;
import com.bilibili.lib.neuron.model.config.RedirectConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.android.log.BLog;

public class NeuronDispatcher implements ConsumeListener {

    /**
     * Reschedules after every run, even when consuming throws, so polling keeps going.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (NeuronDispatcher.this.debug) {
                BLog.d("neuron.handler", "Polling to consume neuron events.");
            }
            try {
                pollAndConsume();
            } catch (Exception e) {
                BLog.e("neuron.handler", e.getMessage());
            }
            NeuronDispatcher.this.scheduleNextPoll();
        }
    };

    /**
     * The context argument is not used; the holder class builds the single instance on the first
     * call.
     */
    public static NeuronDispatcher getInstance(Context context) {
        return NeuronDispatcher.InstanceHolder.INSTANCE;
    }

    /**
     * Becomes true once the constructor finishes.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    public static boolean isInitialized() {
        return initialized.get();
    }

    private final NeuronEventStore storage;
    private final EventProducer eventBatcher;
    private final EventConsumer dispatchRouter;
    private final Handler handler;

    private final TrafficMonitor trafficManager;
    private final TrafficPolicy trafficCounter;

    private final InternalMonitor sessionCache;

    /**
     * Read once, when the instance is created.
     */
    private final boolean debug = ConfigManager.getInstance().getConfig().debug;

    private NeuronDispatcher() {
        storage = new EventStorage();
        eventBatcher = new EventProducer(storage);
        dispatchRouter = new EventConsumer(this);
        handler = HandlerFactory.getHandler(1);

        trafficManager = TrafficMonitor.getInstance();
        trafficCounter = new TrafficPolicy();

        sessionCache = InternalMonitor.getInstance();

        // Scheduling comes before the flag is set, so isInitialized turns true only with a poll
        // already queued.
        scheduleNextPoll();
        initialized.set(true);
    }

    private void scheduleNextPoll() {
        // Message code 1 marks the pending poll, so at most one is queued at a time and repeated
        // calls do not stack polls.
        if (!handler.hasMessages(1)) {
            Message msg = Message.obtain(handler, pollRunnable);
            msg.what = 1;
            // The delay comes from the traffic policy, which onConsumed adjusts.
            handler.sendMessageDelayed(msg, trafficCounter.getCurrentInterval());
        }
    }

    public void dispatch(NeuronEvent event) {
        List<NeuronEvent> events = new ArrayList<>();
        events.add(event);
        dispatch(events);
    }

    public void dispatch(List<NeuronEvent> events) {
        // Events go to the producer before they are saved.
        eventBatcher.produce(events);
        storage.saveEvents(events);
    }

    private void pollAndConsume() {
        // When consuming is not allowed the tick does nothing, and pollRunnable still schedules
        // the next poll.
        if (ConsumePolicy.canConsume()) {
            int limit = trafficCounter.getBatchSize();
            // Realtime events are consumed before non-realtime ones, each up to the same batch
            // limit.
            dispatchRouter.consume(true, storage.queryEvents(true, limit));
            dispatchRouter.consume(false, storage.queryEvents(false, limit));
        }
    }

    @Override
    public void onConsumed(@NonNull ConsumeReceipt receipt) {
        // Storage is told which events this attempt carried and whether it succeeded.
        storage.cacheEvents(receipt.getEvents(), receipt.isSuccess());
        trafficManager.recordRequest(receipt.isRealtime(), receipt.isSuccess(), receipt.getByteCount());
        // Runs after recordRequest, so the success rate includes this request.
        trafficCounter.adjustForCongestion(receipt.getResponseCode(), trafficManager.getSuccessRate());
        sessionCache.recordStatistics(receipt.isRealtime(), receipt.isSuccess(), receipt.getEventCount());
        sessionCache.traceConsumeResult(receipt.getTrace());
    }

    public void updateRedirect(@NonNull RedirectConfig config) {
        dispatchRouter.setRedirectConfig(config);
    }

    private static class InstanceHolder {
        private static final NeuronDispatcher INSTANCE = new NeuronDispatcher();
    }
}
