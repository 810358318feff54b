package com.bilibili.lib.infoeyes.v1;

import android.support.annotation.Nullable;

import com.bilibili.lib.infoeyes.EventBatch;
import com.bilibili.lib.infoeyes.EventBatchBuilder;
import com.bilibili.lib.infoeyes.InfoEyesCore;
import com.bilibili.lib.infoeyes.InfoEyesEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Type 1 events go out as one gzipped JSON array, the device info in the query.
 */
public class V1BatchBuilder implements EventBatchBuilder {
    private final List<InfoEyesEvent> events = new ArrayList<>();

    @Override
    public void add(@Nullable InfoEyesEvent event) {
        if (event != null) events.add(event);
    }

    @Nullable
    @Override
    public List<EventBatch> build() {
        if (events.isEmpty()) return null;
        InfoEyesCore core = InfoEyesCore.getInstance();
        Batch batch = new Batch(core.getUrl() + "?" + core.getDeviceInfo());
        for (InfoEyesEvent event : events) {
            batch.append(event);
        }
        List<EventBatch> batches = new ArrayList<>();
        batches.add(batch.close());
        return batches;
    }

    @Override
    public void clear() {
        events.clear();
    }

    static final class Batch extends EventBatch {
        Batch(String url) {
            super(url);
            content.append('[');
            setCompressed(true);
        }

        void append(InfoEyesEvent event) {
            String json = event.toJsonString();
            if (json == null) return;
            if (content.length() > 1) content.append(',');
            content.append(json);
            events.add(event);
        }

        Batch close() {
            content.append(']');
            return this;
        }
    }
}
