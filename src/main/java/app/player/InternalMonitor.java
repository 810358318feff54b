/*
 * Reports the library's own errors, statistics and consume results. They go out either as traces
 * through ConfigManager or as track events dispatched back through NeuronDispatcher. It is a
 * lazily created singleton whose switches are read once from ConfigManager and FeatureSwitch when
 * the instance is built. Later config changes therefore do not affect it.
 */
package app.player;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.neuron.internal.NeuronDispatcher;
import com.bilibili.lib.neuron.internal.exception.NeuronException;
import com.bilibili.lib.neuron.internal.model.NeuronEvent;

import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * 各种异常、事件的上报。
 */
public class InternalMonitor {

    private final ConfigManager settings = ConfigManager.getInstance();

    private final boolean debug = settings.getConfig().debug;
    private final boolean trackEnabled = settings.getConfig().trackEnabled;
    /**
     * Statistics are skipped whenever the realtime switch was on at creation; the same switch
     * makes EventProducer mark events as realtime.
     */
    private final boolean statsDisabled = FeatureSwitch.getInstance().isRealtime();
    private final boolean eventEnabled = settings.getConfig().eventEnabled;

    public static final InternalMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The holder class defers construction until getInstance is first called, and class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final InternalMonitor INSTANCE = new InternalMonitor();
    }

    private InternalMonitor() {
    }

    public void traceRuntimeError(@NonNull NeuronException e) {
        // When tracking is off, the trace is dropped entirely, including the debug log below.
        if (!trackEnabled) {
            return;
        }

        if (debug) {
            BLog.vfmt("neuron.monitor", "Runtime trace error, code=%d, msg=%s.",
                    e.getCode(), e.getMessage());
        }
        settings.trace(
                "app.neruon.internal.track",
                5,
                MonitorFieldFactory.exceptionFields(e)
        );
    }

    public void recordInternalError(@NonNull NeuronException e) {
        if (debug) {
            BLog.vfmt("neuron.monitor", "Add internal exception event, code=%d, msg=%s, count=%d.",
                    e.getCode(), e.getMessage(), e.getCount());
        }
        // Unlike traceRuntimeError, this method writes the debug log even when the event itself is
        // not sent.
        if (eventEnabled) {
            sendTrackEvent("app.neruon.internal.track", MonitorFieldFactory.exceptionFields(e));
        }
    }

    /*
     * Statistics(metrics).
     */

    public void recordStatistics(boolean force, boolean success, int count) {
        if (statsDisabled) {
            return;
        }
        if (debug) {
            BLog.vfmt("neuron.monitor", "Add statistics event, force=%b, success=%b, count=%d.",
                    force, success, count);
        }
        if (eventEnabled) {
            sendTrackEvent("app.neuron.statistics.track",
                    MonitorFieldFactory.statisticsFields(force, success, count));
        }
    }

    private void sendTrackEvent(@NonNull String eventId, @NonNull Map<String, String> fields) {
        Application context = BiliContext.getApplication();
        // Without an application context or an initialized dispatcher, the event is dropped
        // without any error.
        if (context == null || !NeuronDispatcher.isInitialized()) {
            return;
        }
        // Wrapped as type 5 with count 1 and TrackEvent2's default code, then dispatched like any
        // other event.
        TrackEvent2 event = new TrackEvent2(false, 5, eventId, fields, 1);
        NeuronDispatcher.getInstance(context).dispatch(new NeuronEvent(event));
    }

    public void traceConsumeResult(@Nullable ConsumeResult result) {
        // A null result is ignored.
        if (result != null) {
            if (debug) {
                BLog.vfmt("neuron.monitor", "Runtime trace consume result, success=%b, dest=%s.",
                        !result.isFailed(), result.destination);
            }
            settings.traceConsume(result.toTrace());
        }
    }
}
