/*
 * Stamps events with consecutive serial numbers and a receive time. The counter is kept in memory
 * and saved to the event store after each call. Its starting value comes from the store, falling
 * back to preferences when the store returns 0.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.bilibili.lib.neuron.internal.model.NeuronEvent;
import com.bilibili.lib.neuron.internal.storage.NeuronEventStore;

import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 序列号生成器，为 event 分配序列号。
 */
public class EventProducer {

    private final NeuronEventStore storage;
    private final NeuronPrefs prefs;

    private long serialNumber;
    private final boolean flagEvents, debugLog;

    public EventProducer(@NonNull NeuronEventStore storage) {
        this.storage = storage;
        this.prefs = new NeuronPrefs();
        this.flagEvents = FeatureSwitch.getInstance().isRealtime();
        this.debugLog = ConfigManager.getInstance().getConfig().debug;

        // 1. 尝试数据库里读取，再去 sp 里读取
        serialNumber = storage.getLastSn();
        if (serialNumber == 0) {
            // A stored 0 is treated as no value, so the preference copy is used instead; if that
            // is also missing, the counter starts at 0.
            serialNumber = prefs.readSerialNumber();
        }

        if (debugLog) {
            BLog.ifmt("neuron.producer", "Producer init with sn=%d.", serialNumber);
        }
    }

    /**
     * 为事件分配单调递增的 sn 和时间戳，并按需标记实时上传。
     */
    @WorkerThread
    public void produce(@NonNull List<NeuronEvent> events) {
        long prev = serialNumber;
        for (NeuronEvent event : events) {
            // Post-increment: starting at 10 with three events, they get 10, 11 and 12, and the
            // counter ends at 13, the next free number, which is what gets saved.
            event.setSendTime(serialNumber++);

            event.setReceiveTime(System.currentTimeMillis());

            if (flagEvents) {
                event.realtime = true;
            }
        }
        storage.saveSn(serialNumber);

        if (debugLog) {
            BLog.vfmt("neuron.producer", "Produce events=%d, sn from=%d, to=%d.",
                    events.size(), prev, serialNumber - 1);
        }
    }
}
