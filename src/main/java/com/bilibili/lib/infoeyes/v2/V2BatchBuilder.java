package com.bilibili.lib.infoeyes.v2;

import android.support.annotation.Nullable;

import com.bilibili.lib.infoeyes.EventBatch;
import com.bilibili.lib.infoeyes.EventBatchBuilder;
import com.bilibili.lib.infoeyes.InfoEyesCore;
import com.bilibili.lib.infoeyes.InfoEyesEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 2 events go out as lines of "device info|event", gzipped, at most 75 a request.
 */
public class V2BatchBuilder implements EventBatchBuilder {
    protected final List<InfoEyesEvent> events = new ArrayList<>();

    @Override
    public void add(@Nullable InfoEyesEvent event) {
        if (event != null) events.add(event);
    }

    protected boolean compressed() {
        return true;
    }

    @Nullable
    @Override
    public List<EventBatch> build() {
        if (events.isEmpty()) return null;
        InfoEyesCore core = InfoEyesCore.getInstance();
        String url = core.getUrl();
        String device = core.getDeviceInfoPipe();
        List<EventBatch> batches = new ArrayList<>();
        Batch batch = null;
        for (InfoEyesEvent event : events) {
            String line = event.toJsonString();
            if (line == null) continue;
            if (batch == null || batch.getEvents().size() >= 75) {
                batch = new Batch(url, compressed());
                batches.add(batch);
            }
            batch.append(device, line, event);
        }
        return batches;
    }

    @Override
    public void clear() {
        events.clear();
    }

    static final class Batch extends EventBatch {
        Batch(String url, boolean compressed) {
            super(url);
            setCompressed(compressed);
        }

        void append(String device, String line, InfoEyesEvent event) {
            content.append(device).append('|').append(line).append('\n');
            events.add(event);
        }
    }
}
