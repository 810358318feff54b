package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.neuron.internal.model.NeuronEvent;

import java.util.List;

/**
 * One uploaded batch: its events, whether they were the realtime ones, whether the server took
 * them, how many bytes went, and the upload's result.
 */
public final class ConsumeReceipt {
    private final List<NeuronEvent> events;
    private final boolean realtime;
    private final int byteCount;
    private final ConsumeResult trace;

    public ConsumeReceipt(@NonNull List<NeuronEvent> events, boolean realtime, int byteCount, @NonNull ConsumeResult trace) {
        this.events = events;
        this.realtime = realtime;
        this.byteCount = byteCount;
        this.trace = trace;
    }

    @NonNull
    public List<NeuronEvent> getEvents() {
        return events;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public boolean isSuccess() {
        return !trace.isFailed();
    }

    public int getByteCount() {
        return byteCount;
    }

    /** Whether the server's answer asks the client to slow down: 429, or a server error. */
    public boolean getResponseCode() {
        return trace.code == 429 || trace.code >= 500;
    }

    public int getEventCount() {
        return events.size();
    }

    @NonNull
    public ConsumeResult getTrace() {
        return trace;
    }
}
